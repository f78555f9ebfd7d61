/*
 * Redeems a promocode typed by the user and links it to the current Parse user. A touch on the
 * button checks the length locally, then runs a chain of background Parse calls, each started from
 * the previous callback: find the Promocode by its code, check that its university matches the
 * fixed id from getUniversityId, check its age against expireDays, look for an existing Redeem,
 * save a new Redeem, and finally save the promocode onto the user. Any failure stops the chain
 * with a toast. Only full success opens MainActivity and closes this screen.
 */
package br.com.obvavio.grip;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.obvavio.grip.helper.ParseHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PromocodeActivity extends ActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, otherwise the button and
        // text field lookups find nothing.
        setContentView(R.layout.activity_promocode);

        // Get the Tracker
        Tracker t = ((ParseHelper) getApplication()).getTracker(ParseHelper.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Promocode Screen");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Set the appbar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_grip)));
        // Makes the app-bar home icon deliver android.R.id.home, which onOptionsItemSelected
        // handles by closing this screen.
        actionBar.setHomeButtonEnabled(true);

        // The listener reacts to raw touch events rather than clicks, so the filtering by action
        // below decides when the work starts.
        Button buttonPromocode = (Button) findViewById(R.id.btn_fazer_login);
        buttonPromocode.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Get the string of the promocode
                EditText edt = (EditText) findViewById(R.id.txt_promocode);
                // The field is read on every touch event, so the code checked is whatever the
                // field holds when the finger goes down.
                final String promocode = edt.getText().toString();

                int action = event.getAction();

                // Only ACTION_DOWN starts the work, so one press runs the chain once and not again
                // on the move and up events that follow.
                if (action == MotionEvent.ACTION_DOWN) {
                    // Codes shorter than six characters are rejected with a toast before any
                    // network call is made.
                    if(validadeLenghtPromocode(promocode)) {
                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Promocode");
                        query.whereEqualTo("code", promocode);
                        // include asks Parse to return the referenced university object together
                        // with each Promocode, so the callback can read it without a second query.
                        query.include("university");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(final List<ParseObject> objects, ParseException e) {
                                // A failed query and a query with no match take different
                                // branches: a set e gives the generic error toast, and an empty
                                // list means the code does not exist.
                                if (e == null && !objects.isEmpty()) {
                                    // If several Promocode rows share the same code, only the
                                    // first one returned is used.
                                    final ParseObject object = objects.get(0);
                                    final ParseObject objectUniversity = object.getParseObject("university");
                                    // The code is accepted only when its university's object id
                                    // equals the fixed value from getUniversityId; any other
                                    // university gets the other-university toast.
                                    if (objectUniversity.getObjectId().equals(getUniversityId())) {
                                        ParseQuery queryRedeem = ParseQuery.getQuery("Redeem");
                                        // The Redeem query matches on the promocode pointer
                                        // itself, so it finds every redemption of this exact code
                                        // by any user.
                                        queryRedeem.whereEqualTo("promocode", object);

                                        // An expireDays of 0 is treated below as a code that never
                                        // expires.
                                        int expireDays = object.getInt("expireDays");

                                        Calendar created = Calendar.getInstance();
                                        created.setTime(object.getCreatedAt());

                                        // Whole days elapsed since the code was created
                                        Calendar d = Calendar.getInstance();
                                        // Integer division by 86,400,000 ms truncates, so a code
                                        // created 36 hours ago counts as 1 day; the divisor fits
                                        // in an int and the cast keeps only the whole-day count.
                                        int days = (int) ((d.getTimeInMillis() - created.getTimeInMillis()) / (1000 * 60 * 60 * 24));

                                        // A code expires only after more than expireDays whole
                                        // days: with expireDays 7, days 7 is still accepted and
                                        // days 8 is rejected, while expireDays 0 skips the check
                                        // entirely.
                                        if (days > expireDays && expireDays != 0) {
                                            // O código expirou
                                            Toast.makeText(getBaseContext(), "O código expirou! Entre em contato com o emissor do seu código.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // This second query runs only after the expiry check
                                            // passes, so expired codes never reach the Redeem
                                            // lookup.
                                            queryRedeem.findInBackground(new FindCallback<ParseObject>() {
                                                @Override
                                                public void done(final List<ParseObject> objectsRedeem, ParseException e) {
                                                    // An error leaves the redemption state unknown, so
                                                    // nothing is written and the user is asked to retry;
                                                    // an empty result means the code is still free, and
                                                    // any result means it was already redeemed.
                                                    if (e != null) {
                                                        Toast.makeText(getBaseContext(), "Ocorreu um erro inesperado, tente novamente!", Toast.LENGTH_SHORT).show();
                                                    } else if (objectsRedeem.isEmpty()) {
                                                        // Obtém o usuário atual
                                                        final ParseUser user = ParseUser.getCurrentUser();

                                                        // Cria o Redeem do ParseObject.
                                                        final ParseObject objectRedeem = ParseObject.create("Redeem");
                                                        // The new Redeem points at the Promocode object and
                                                        // the current user, which is what the Redeem query
                                                        // above matches on for later attempts.
                                                        objectRedeem.put("promocode", object);
                                                        objectRedeem.put("user", user);
                                                        // The Redeem is saved first and the user is updated
                                                        // only inside its success callback, so a failed
                                                        // Redeem save leaves the user untouched.
                                                        objectRedeem.saveInBackground(new SaveCallback() {
                                                            @Override
                                                            public void done(ParseException e) {
                                                                if (e == null) {
                                                                    ParseUser currentUser = ParseUser.getCurrentUser();
                                                                    // Storing the Promocode on the user record is the
                                                                    // final write; the user is taken again from
                                                                    // getCurrentUser rather than from the earlier local
                                                                    // variable.
                                                                    currentUser.put("promocode", object);
                                                                    currentUser.saveInBackground(new SaveCallback() {
                                                                        @Override
                                                                        public void done(ParseException e) {
                                                                            if (e == null) {
                                                                                Toast.makeText(getBaseContext(), "O código foi vinculado com sucesso!", Toast.LENGTH_SHORT).show();
                                                                                // Only when both saves succeed does the app open
                                                                                // MainActivity, and finish removes this screen from
                                                                                // the back stack so Back does not return to it.
                                                                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                                                                startActivity(intent);
                                                                                finish();
                                                                            } else {
                                                                                // Connection failures get their own message; every
                                                                                // other error code gets the generic retry message.
                                                                                if (e.getCode() == ParseException.CONNECTION_FAILED) {
                                                                                    // Problema no acesso a internet
                                                                                    Toast.makeText(getBaseContext(), "Verifique a sua conexão com a internet!", Toast.LENGTH_LONG).show();
                                                                                } else {
                                                                                    // Não foi possivel vincular promocode ao usuário
                                                                                    Toast.makeText(getBaseContext(), "Ocorreu um erro inesperado, tente novamente em alguns segundos.", Toast.LENGTH_LONG).show();
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    Toast.makeText(getBaseContext(), "Ocorreu um erro inesperado, tente novamente!", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                        });
                                                    } else {
                                                        // Caso o código já foi utilizado !
                                                        Toast.makeText(getBaseContext(), "O código já foi vinculado com outra conta!", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // Caso não pertença a Universidade.
                                        Toast.makeText(getBaseContext(), "O código pertence a outra universidade, tente novamente no aplicativo da universidade emissora do código!", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (e != null) {
                                    Toast.makeText(getBaseContext(), "Ocorreu um erro inesperado, tente novamente!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Caso o código informado não existe.
                                    Toast.makeText(getBaseContext(), "O código não confere, tente novamente!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getBaseContext(), "O código digitado precisa ter no mínimo 6 caracteres.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // touch handling.
                return false;
            }
        });
    }

    /**
     * Returns the fixed object id that the university of each found Promocode is compared against
     * in the touch handler.
     */
    private String getUniversityId() {
        return "gBCGOYsluJ";
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item enabled in onCreate closes this screen and returns to the previous one;
        // other items fall through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true for any text of six or more characters: a five-character entry returns false, a
     * six-character entry returns true, and an empty field returns false. Only the length is
     * checked, not the content.
     */
    public boolean validadeLenghtPromocode(String promocode) {
        if(promocode.length() >= 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats a date as day/month/year with 24-hour time and seconds, and also writes the result
     * to the error log. If formatting throws, the message is logged and an empty string is
     * returned. The method is static, so it needs no activity instance.
     */
    public static String formatDataHora(Date mDate) {
        String mDateFormat = "";
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        try {
            mDateFormat = sdf.format(mDate);

            Log.e("ParseException >> ", mDateFormat);
        } catch (Exception e) {
            Log.e("ParseException >> ", e.getMessage());
        }

        return mDateFormat;
    }

}
