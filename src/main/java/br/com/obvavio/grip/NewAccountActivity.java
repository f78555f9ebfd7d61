/*
 * Sign-up screen. The create button reads email, password and name, checks them locally, then
 * registers a Parse user whose username is the email and who stores the name under "name". On
 * success it opens the promocode screen. A failed connection and an already-registered username
 * each get their own message, and any other failure gets a generic one. onResume closes the screen
 * once the current user links a promocode. askPurchase opens BillingActivity with request code
 * 1002, and onActivityResult reports that result and then closes the screen.
 */
package br.com.obvavio.grip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class NewAccountActivity extends ActionBarActivity {

	private final String LOG_TAG = NewAccountActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_newaccount);

		// The screen view is sent once in onCreate, so it is recorded each time the activity is
		// created, not each time it returns to the foreground.
		Tracker t = ((ParseHelper) getApplication()).getTracker(ParseHelper.TrackerName.APP_TRACKER);
		t.setScreenName("New Account Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(
				getResources().getColor(R.color.default_grip_color)));
		actionBar.setHomeButtonEnabled(true);

		Button buttonCriarConta = (Button) findViewById(R.id.btn_criar_conta);
		buttonCriarConta.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN) {
					// Logging out first makes sure the new account does not sign up while another
					// user's session is active.
					ParseUser user_current = ParseUser.getCurrentUser();
					if (user_current != null) {
						ParseUser.logOut();
					}

					EditText edt = (EditText) findViewById(R.id.txt_email);
					final String email = edt.getText().toString();
					EditText edt1 = (EditText) findViewById(R.id.txt_senha);
					final String senha = edt1.getText().toString();
					EditText edt2 = (EditText) findViewById(R.id.txt_nome);
					final String nome = edt2.getText().toString();

					// Checks run email, then password, then name, and each failure shows its own
					// toast; nothing reaches the server until all three pass.
					if(validateEmail(email)){
						if(validateSenha(senha)) {
							if(validateNome(nome)) {

								ParseUser user = new ParseUser();
								user.setEmail(email);
								user.setPassword(senha);
								// The email doubles as the username, so USERNAME_TAKEN below means
								// this email is already registered.
								user.setUsername(email);
								user.put("name", nome);

								// The sign-up runs asynchronously; the toast and navigation happen
								// in the callback after the server replies.
								user.signUpInBackground(new SignUpCallback() {
									@Override
									public void done(com.parse.ParseException e) {
										if (e == null) {
											Toast.makeText(getBaseContext(), "Sua conta não possui nenhum promocode, insira agora para ter acesso a todas as peças.", Toast.LENGTH_LONG).show();
											Intent intent = new Intent(getApplicationContext(), PromocodeActivity.class);
											// This activity is not finished here; when the user
											// comes back to it, onResume finishes it if a
											// promocode was linked.
											startActivity(intent);
										} else if (e.getCode() == ParseException.CONNECTION_FAILED) {
											Toast.makeText(getBaseContext(), "Verifique a sua conexão com a internet!", Toast.LENGTH_LONG).show();
										} else if (e.getCode() == ParseException.USERNAME_TAKEN) {
											Toast.makeText(getBaseContext(), "O e-mail " + email + " já foi cadastrado na nossa base de dados. Tente recuperar a sua senha ou efetuar o seu login.", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(getBaseContext(), "Ocorreu um erro inesperado, tente novamente em alguns segundos.", Toast.LENGTH_LONG).show();
										}
									}
								});
							} else {
								Toast.makeText(getBaseContext(), "Para criar uma conta você precisa digitar o seu nome.", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getBaseContext(), "Para criar uma conta você precisa de uma senha com no mínimo 6 caracteres.", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getBaseContext(), "Para criar uma conta você precisa digitar um email válido.", Toast.LENGTH_LONG).show();
					}
				}

				// Returning false leaves the event unconsumed, so the button's default press
				// handling still runs.
				return false;
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1002) && (resultCode == Activity.RESULT_OK) && (data != null)) {
			int content = R.string.subscription_error;
			// The error extra defaults to true, so a result without it is shown as a subscription
			// error.
			if (!data.getBooleanExtra("error", true)) {
				content = R.string.subscription_ok;
			}
			new MaterialDialog.Builder(this)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
							// Agreeing to the result dialog closes the sign-up screen, whether the
							// purchase succeeded or not.
							finish();
						}
					})
					.title(R.string.app_name)
					.content(content)
					.positiveText(R.string.file_alert_agree)
					.show();
		}
	}

	private void askPurchase(String mensagem, String positiveButtonLabel) {
		new AlertDialogWrapper.Builder(this)
				.setTitle(getResources().getString(R.string.billing_dialog_title))
				.setMessage(mensagem)
				.setCancelable(false)
				.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(NewAccountActivity.this, BillingActivity.class);
						intent.putExtra("checkSub", false);
						startActivityForResult(intent, 1002);
					}
				})
				.setNegativeButton(R.string.billing_dialog_negative, new DialogInterface.OnClickListener() {
					// The negative button only dismisses the dialog and leaves this screen open.
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	public void onResume() {
		super.onResume();

		// Requires a current user; a user who already links a promocode has no reason to stay on
		// the sign-up screen.
		ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
		if (promocode != null) {
			finish();
		}
	}

	public boolean havePromocode(ParseObject promocode) {
        if(promocode != null) return true;
        else return false;
    }

	public boolean validatePromocode(ParseObject promocode) {
		//Fazer lógica do promoCode
		return true;
	}

	public boolean validateNome(String nome) {
		// At least 3 characters, so "Al" fails and "Ana" passes.
		if(nome.length()>= 3) return true;
		return false;
	}
	
	public boolean validateEmail(String email) {
		// Empty or null input is rejected before the pattern match runs.
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean validateSenha(String senha) {
		if(senha.length() >= 6 ) return true;
		return false;
	}

}
