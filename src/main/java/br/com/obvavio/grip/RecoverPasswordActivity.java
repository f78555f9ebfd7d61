/*
 * Lets the user ask Parse to email a password-reset link. A touch on the button reads the email
 * field and checks its format locally with validateEmail, and only then calls
 * requestPasswordResetInBackground. The callback shows a toast and closes the screen on success.
 * On failure the screen stays open with a connection or generic error message, so the user can try
 * again.
 */
package br.com.obvavio.grip;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.obvavio.grip.helper.ParseHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class RecoverPasswordActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or the button and email field are not
        // found.
        setContentView(R.layout.activity_recoverpassword);

        // Get the Tracker
        Tracker t = ((ParseHelper) getApplication()).getTracker(ParseHelper.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Recover Password Screen");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Set the appbar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.default_grip_color)));
        // Enables the app-bar home icon, whose android.R.id.home item is handled in
        // onOptionsItemSelected by closing this screen.
        actionBar.setHomeButtonEnabled(true);

        Button buttonRecoverPassword = (Button) findViewById(R.id.btn_fazer_login);
        buttonRecoverPassword.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Get the string of email
                EditText edt = (EditText) findViewById(R.id.txt_email);
                final String email = edt.getText().toString();

                int action = event.getAction();

                // Only ACTION_DOWN sends a request, so the move and up events of the same press do
                // not repeat it.
                if (action == MotionEvent.ACTION_DOWN) {
                    // An invalid address is rejected with a toast before any network call.
                    if (validateEmail(email)) {
                        // Email foi digitado de forma correta.

                        ParseUser.requestPasswordResetInBackground(email,
                                new RequestPasswordResetCallback() {
                                    public void done(final ParseException ex) {
                                        if (ex == null) {
                                            // Email de reset enviado com sucesso
                                            Toast.makeText(getBaseContext(), "Ok, tudo pronto! Agora você só precisa verificar o seu email para atualizar a sua senha.", Toast.LENGTH_LONG).show();
                                            // On success the screen closes and returns to the
                                            // previous activity; on either error it stays open
                                            // with the typed email still in the field.
                                            finish();
                                        } else if (ex.getCode() == ParseException.CONNECTION_FAILED) {
                                            // A connection failure is reported separately from
                                            // other Parse errors, which fall through to the
                                            // generic message below.
                                            Toast.makeText(getBaseContext(), "Verifique a sua conexão com a internet!", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Ocorreu uma falha no envio do email
                                            Toast.makeText(getBaseContext(), "Ocorreu um erro inesperado, tente novamente em alguns segundos.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                    } else {
                        // Email informado esta errado
                        Toast.makeText(getBaseContext(), "Para prosseguir é necessário digitar um email válido.", Toast.LENGTH_LONG).show();
                    }
                }
                // Returning false leaves the event unconsumed, so the button keeps its normal
                // touch handling.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and any other item goes to the default handling.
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
     * Returns false for null or empty text, which TextUtils.isEmpty covers, and otherwise tests
     * the text against the platform EMAIL_ADDRESS pattern. Because matches requires the whole
     * string to fit, an address with trailing spaces fails.
     */
    public boolean validateEmail(String email) {

        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
}
