/*
 * Login screen that signs a user in to Parse with the typed email and password. After a good login
 * it sends them to the main screen if their account links a promocode object, and to the promocode
 * entry screen if it does not. The login button's touch listener checks field lengths locally
 * before calling logInInBackground, and that call's callback routes the user and closes this
 * screen. onResume closes the screen straight away when the current user already has a promocode.
 * checkFlow and its helpers decide whether to show a purchase dialog that opens BillingActivity,
 * and onActivityResult reports the outcome for request codes 1002 and 1010.
 */
package br.com.obvavio.grip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.obvavio.grip.helper.ParseHelper;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Calendar;

public class LoginActivity extends ActionBarActivity {
	
	private final String LOG_TAG = LoginActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_grip)));
		// The home button is handled in onOptionsItemSelected, which finishes this activity.
		actionBar.setHomeButtonEnabled(true);

		Button buttonLogin = (Button) findViewById(R.id.btn_fazer_login);
		buttonLogin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any user still signed in is logged out first, so the login below starts without
				// an old session; this runs for every touch event, not only the press.
				ParseUser user_current = ParseUser.getCurrentUser();
				if (user_current != null) {
					ParseUser.logOut();
				}

				EditText edt = (EditText) findViewById(R.id.txt_login);
				final String login = edt.getText().toString();
				EditText edt1 = (EditText) findViewById(R.id.txt_senha);
				final String senha = edt1.getText().toString();

				int action = event.getAction();

				// Only the initial press acts, so one tap starts one login even though the
				// listener also sees move and release events.
				if(action == MotionEvent.ACTION_DOWN) {
					// Checks run in order, login then password, and the first failure shows its
					// own toast without contacting the server; for example "ab" fails the login
					// check, which needs at least 3 characters.
					if(validateLogin(login)){
						if(validateSenha(senha)) {

							// The login is asynchronous, so the routing and finish below happen
							// later in the callback, not before onTouch returns.
							ParseUser.logInInBackground(login, senha, new LogInCallback() {
								@Override
								public void done(ParseUser user, ParseException e) {
                                    // A failed login shows the same message whether the
                                    // credentials were wrong or the request failed.
                                    if ((user != null) && (e == null)) {
                                        // Only the presence of the promocode pointer is checked
                                        // here; its contents and expiry are not fetched.
                                        ParseObject promocode = user.getParseObject("promocode");
                                        if (havePromocode(promocode)) {
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            // Finishing removes the login screen from the back
                                            // stack, so Back from the next screen does not return
                                            // here.
                                            finish();
                                        } else {
											Toast.makeText(getBaseContext(), "Sua conta não possui nenhum promocode, insira agora para ter acesso a todas as peças.", Toast.LENGTH_LONG).show();
											Intent intent = new Intent(getApplicationContext(), PromocodeActivity.class);
											startActivity(intent);
											finish();
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(), "Ocorreu uma falha ao tentar autenticar o seu usuário, verifique o email e senha informados e tente novamente.", Toast.LENGTH_LONG).show();
                                    }
								}
							});
						} else {
							Toast.makeText(getBaseContext(), "Para efetuar o seu login você precisa de uma senha com no mínimo 6 caracteres.", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getBaseContext(), "Para efetuar o seu login você precisa digitar um email válido.", Toast.LENGTH_LONG).show();
					}
				}

				// Returning false leaves the event unconsumed, so the button's normal press and
				// click handling still runs.
				return false;
			}
		});

		Button buttonRecoverPassword = (Button) findViewById(R.id.btn_lembrar_senha);
		buttonRecoverPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
					startActivity(intent);
				}

				return false;
			}
		});

		Button buttonFazerCadastro = (Button) findViewById(R.id.btn_fazer_cadastro);
		buttonFazerCadastro.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(getApplicationContext(), NewAccountActivity.class);
					startActivity(intent);
				}

				return false;
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void checkFlow() {
		// With a promocode, an expired one asks for renewal and a valid one just closes this
		// screen; with none, the dialog offers a first purchase with a different positive label.
		if (hasPromocode()) {
			if (hasPromocodeExpired()) {
				askPurchase(getResources().getString(R.string.billing_dialog_message), getResources().getString(R.string.billing_dialog_renew));
			} else {
				finish();
			}
		} else {
			// Mostrar opção de compra.
			askPurchase(getResources().getString(R.string.billing_dialog_message), getResources().getString(R.string.billing_dialog_positive));
		}
	}

	public boolean hasPromocode() {
		// Requires a signed-in user, because getCurrentUser is dereferenced directly.
		ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
		if (promocode != null) return true;
		else return false;
	}

	public boolean hasPromocodeExpired() {
		// Starts as true, so a ParseException from the fetch below leaves the promocode counted as
		// expired.
		boolean expired = true;
		try {
			ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
			// Loads the promocode's fields synchronously if only a pointer is held, so expireDays
			// and createdAt can be read.
			promocode.fetchIfNeeded();
			int expireDays = promocode.getInt("expireDays");
			Calendar created = Calendar.getInstance();
			created.setTime(promocode.getCreatedAt());
			Calendar now = Calendar.getInstance();
			// Whole days since creation, rounded down by integer division by 86,400,000 ms; for
			// example, created 10.9 days ago gives 10.
			int days = (int) ((now.getTimeInMillis() - created.getTimeInMillis()) / (1000 * 60 * 60 * 24));
			// Still valid while days ≤ expireDays, so with expireDays 10 the code expires on day
			// 11; expireDays 0 means it never expires.
			if ((days <= expireDays) || (expireDays == 0)) {
				expired = false;
			}
		} catch (ParseException e) {	}

		return expired;
	}

	private void askPurchase(String mensagem, String positiveButtonLabel) {
		// The dialog cannot be cancelled, so the user must either go to billing or take the
		// negative button, which closes this screen.
		new AlertDialogWrapper.Builder(this)
				.setTitle(getResources().getString(R.string.billing_dialog_title))
				.setMessage(mensagem)
				.setCancelable(false)
				.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(LoginActivity.this, BillingActivity.class);
						intent.putExtra("checkSub", false);
						// Request code 1002 is matched in onActivityResult to report the purchase
						// result.
						startActivityForResult(intent, 1002);
					}
				})
				.setNegativeButton(R.string.billing_dialog_negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create().show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are shown only for RESULT_OK with data; a cancelled or empty result is ignored
		// silently.
		if ((requestCode == 1002) && (resultCode == Activity.RESULT_OK) && (data != null)) {
			int content = R.string.subscription_error;
			// The error extra defaults to true, so a missing extra is reported as a subscription
			// error.
			if (!data.getBooleanExtra("error", true)) {
				content = R.string.subscription_ok;
			}
			new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        // The positive button only dismisses the dialog; the screen stays open.
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                        }
                    })
					.title(R.string.app_name)
					.content(content)
					.positiveText(R.string.file_alert_agree)
					.show();
		} else if ((requestCode == 1010) && (resultCode == Activity.RESULT_OK) && (data != null)) {
			// For the 1010 result, an error (or a missing extra) means the renewal was cancelled,
			// and agreeing reopens the purchase dialog; success shows a confirmation, and agreeing
			// to it closes the screen.
			if (data.getBooleanExtra("error", true)) {
				// Cancelou a renovação.
				new MaterialDialog.Builder(this)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
								askPurchase(getResources().getString(R.string.billing_dialog_message), getResources().getString(R.string.billing_dialog_positive));
							}
						})
						.title(R.string.app_name)
						.content(R.string.subscription_canceled)
						.negativeText(R.string.billing_dialog_negative)
						.positiveText(R.string.file_alert_agree)
						.show();
			} else {
				// Renovou a assinatura.
				new MaterialDialog.Builder(this)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
								finish();
							}
						})
						.title(R.string.app_name)
						.content(R.string.subscription_renewed)
						.positiveText(R.string.file_alert_agree)
						.show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sent on every resume, so a screen view is recorded each time the login screen returns to
		// the foreground.
		Tracker t = ((ParseHelper) getApplication()).getTracker(ParseHelper.TrackerName.APP_TRACKER);
		t.setScreenName("Login Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Requires a current user; if that user already links a promocode, there is nothing left
		// to do here and the screen closes.
		ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
		if (promocode != null) {
			finish();
		}
	}

	public boolean havePromocode(ParseObject promocode) {
        if(promocode != null) return true;
        else return false;
    }

	public boolean validateLogin(String login) {
		// Only the length is checked: "abc" passes and "ab" fails.
		if(login.length()>= 3) return true;
		return false;
	}

	public boolean validateSenha(String senha) {
		// At least 6 characters, so "12345" fails and "123456" passes.
		if(senha.length() >= 6 ) return true;
		return false;
	}

}
