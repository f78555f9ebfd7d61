/*
 * Robolectric tests of the account screens against a live Parse Server: login, sign-up, password
 * recovery and promocode redemption. Each test fills fields with type, presses a button, then
 * waits on the main looper for the toast or the started activity the press leads to. Users are
 * created fresh with unique emails through AppTest.newUser, and promocodes are either made in the
 * test or come from the server's fixtures.
 */
package br.com.obvavio.grip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Login, new account, recover password and promocode.
 */
public class AccountTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void press(Activity activity, int id) {
        // Sends one ACTION_DOWN event at (0, 0) and no ACTION_UP, so these tests only pass if the
        // button reacts to that event.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Presses the button and returns the toast that it makes, at once or from the server's answer.
     */
    private static String toastOf(Activity activity, int id) throws Exception {
        // The count is taken before the press so that a toast left over from an earlier step is
        // not taken as this press's answer.
        int shown = ShadowToast.shownToastCount();
        press(activity, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String startedAfterPress(Activity activity, int id) throws Exception {
        press(activity, id);
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity below takes it
        // off, so a later press on the same activity sees its own intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static LoginActivity login(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.txt_login, email);
        type(activity, R.id.txt_senha, password);
        return activity;
    }

    @Test
    public void loginOpensMainWithAPromocodeElseThePromocodeScreen() throws Exception {
        // newUser leaves the user it signs up as the current user, hence the logOut after both are
        // made, so the login screen starts with nobody signed in.
        String withCode = newUser("VALIDO2026").getUsername();
        String withoutCode = newUser(null).getUsername();
        ParseUser.logOut();

        LoginActivity activity = login(withCode, "secret1");
        assertEquals(MainActivity.class.getName(), startedAfterPress(activity, R.id.btn_fazer_login));
        // A login that goes to MainActivity also finishes the login screen.
        assertTrue(activity.isFinishing());

        activity = login(withoutCode, "secret1");
        assertEquals(PromocodeActivity.class.getName(), startedAfterPress(activity, R.id.btn_fazer_login));
        // The user without a promocode is still signed in when sent to the promocode screen, so
        // that screen can link the code to them.
        assertEquals(withoutCode, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void loginRefusesShortOrWrongCredentialsAndOpensTheOtherScreens() throws Exception {
        String email = newUser(null).getUsername();
        ParseUser.logOut();
        // Checks in order: a too-short email, a five-character password, then a correct email with
        // the wrong password, which only the server can refuse.
        assertTrue(toastOf(login("ab", "secret1"), R.id.btn_fazer_login).contains("email válido"));
        assertTrue(toastOf(login(email, "12345"), R.id.btn_fazer_login).contains("mínimo 6"));
        assertTrue(toastOf(login(email, "wrong-password"), R.id.btn_fazer_login).contains("falha ao tentar autenticar"));

        // Empty fields do not block the recover and sign-up buttons; the two presses on one
        // activity work because each started intent is taken off the queue.
        LoginActivity activity = login("", "");
        assertEquals(RecoverPasswordActivity.class.getName(), startedAfterPress(activity, R.id.btn_lembrar_senha));
        assertEquals(NewAccountActivity.class.getName(), startedAfterPress(activity, R.id.btn_fazer_cadastro));
    }

    private static NewAccountActivity newAccount(String name, String email, String password) {
        NewAccountActivity activity = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        type(activity, R.id.txt_nome, name);
        type(activity, R.id.txt_email, email);
        type(activity, R.id.txt_senha, password);
        return activity;
    }

    @Test
    public void newAccountSignsUpWithTheEmailAsUsernameAndOpensThePromocodeScreen() throws Exception {
        // nanoTime keeps the email unique across runs against the same server, so it never meets
        // the taken-email check.
        String email = "new" + System.nanoTime() + "@example.com";
        NewAccountActivity activity = newAccount("Maria", email, "secret1");
        assertEquals(PromocodeActivity.class.getName(), startedAfterPress(activity, R.id.btn_criar_conta));
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getUsername());
        // fetch reloads the user from the server, so this shows the name was saved there and not
        // only set locally.
        assertEquals("Maria", user.fetch().getString("name"));
    }

    @Test
    public void newAccountRefusesATakenEmailAndBadFields() throws Exception {
        String taken = newUser(null).getUsername();
        // Each case changes one field from a valid form: a taken email, an email with no domain, a
        // five-character password, and a two-letter name.
        assertTrue(toastOf(newAccount("Maria", taken, "secret1"), R.id.btn_criar_conta).contains("já foi cadastrado"));
        assertTrue(toastOf(newAccount("Maria", "maria@", "secret1"), R.id.btn_criar_conta).contains("email válido"));
        assertTrue(toastOf(newAccount("Maria", "maria@example.com", "12345"), R.id.btn_criar_conta).contains("mínimo 6"));
        assertTrue(toastOf(newAccount("Al", "maria@example.com", "secret1"), R.id.btn_criar_conta).contains("seu nome"));
    }

    @Test
    public void recoverPasswordMakesTheServerSendTheResetMail() throws Exception {
        String email = newUser(null).getUsername();
        ParseUser.logOut();
        RecoverPasswordActivity activity = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        type(activity, R.id.txt_email, "not-an-email");
        assertTrue(toastOf(activity, R.id.btn_fazer_login).contains("email válido"));

        type(activity, R.id.txt_email, email);
        assertTrue(toastOf(activity, R.id.btn_fazer_login).contains("verificar o seu email"));
        assertTrue(activity.isFinishing());
        // The test server writes each mail it sends as a file in this directory, named to end with
        // the recipient's address and ".json".
        File mail = new File("server/data/mail");
        // Exactly one mail for this unique address, so the reset request was sent once.
        waitFor(() -> mail.list((dir, name) -> name.endsWith(email + ".json")).length == 1);
        String text = new String(Files.readAllBytes(mail.listFiles((dir, name) -> name.endsWith(email + ".json"))[0].toPath()), "UTF-8");
        assertTrue(text, text.contains("http://localhost:1337/parse/apps/grip/request_password_reset"));
    }

    private static PromocodeActivity promocode(String code) {
        PromocodeActivity activity = Robolectric.buildActivity(PromocodeActivity.class).setup().get();
        type(activity, R.id.txt_promocode, code);
        return activity;
    }

    @Test
    public void validPromocodeIsRedeemedLinkedToTheUserAndOpensMain() throws Exception {
        // A fresh code with a unique string, a university pointer and a 30-day expireDays, so no
        // earlier run has redeemed it.
        ParseObject code = new ParseObject("Promocode");
        code.put("code", "CODE" + System.nanoTime());
        code.put("university", ParseObject.createWithoutData("University", "gBCGOYsluJ"));
        code.put("expireDays", 30);
        code.save();
        ParseUser user = newUser(null);

        // The current user is the one just made by newUser, so the redemption is for them.
        assertEquals(MainActivity.class.getName(), startedAfterPress(promocode(code.getString("code")), R.id.btn_fazer_login));
        // Redemption writes a Redeem row pointing at the code and the user, and also sets the
        // user's own promocode pointer, which is checked next.
        ParseObject redeem = ParseQuery.getQuery("Redeem").whereEqualTo("promocode", code).getFirst();
        assertEquals(user.getObjectId(), redeem.getParseObject("user").getObjectId());
        assertEquals(code.getObjectId(), ParseUser.getCurrentUser().fetch().getParseObject("promocode").getObjectId());

        newUser(null);
        // A second user redeeming the same code is refused because it is already linked.
        assertTrue(toastOf(promocode(code.getString("code")), R.id.btn_fazer_login).contains("já foi vinculado"));

        // The session ends once the code is found: the redeem lookup fails, and the screen says so.
        newUser(null);
        PromocodeActivity activity = promocode(code.getString("code"));
        press(activity, R.id.btn_fazer_login);
        // Waits up to 1000 × 20 ms for work to be queued on the main looper, which marks the code
        // lookup as answered; the looper is not run here, so the step that looks up the Redeem row
        // has not started yet.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Ending the session at this point makes the next request, the redeem lookup, fail with
        // the revoked token.
        endSession();
        // Counted after endSession, so only the toast from the failed lookup counts.
        int shown = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("erro inesperado"));
    }

    @Test
    public void promocodeRefusesOtherUniversityExpiredUnknownAndShortCodes() throws Exception {
        newUser(null);
        // Four codes that are each refused for a different reason: another university, expired,
        // unknown, and too short at five characters.
        assertTrue(toastOf(promocode("OUTRAUNI01"), R.id.btn_fazer_login).contains("outra universidade"));
        assertTrue(toastOf(promocode("EXPIRADO01"), R.id.btn_fazer_login).contains("expirou"));
        assertTrue(toastOf(promocode("NAOEXISTE"), R.id.btn_fazer_login).contains("não confere"));
        assertTrue(toastOf(promocode("ABC12"), R.id.btn_fazer_login).contains("mínimo 6"));
    }
}
