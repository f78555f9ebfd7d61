/*
 * Base for the Robolectric tests: they run the real app against a local Parse Server, so results
 * depend on that server's fixtures. It provides helpers to sign up a fresh current user with an
 * optional promocode, to revoke the current session, to fetch a file by name, and to pump the main
 * looper until an asynchronous answer arrives. Parse is reset after each test.
 */
package br.com.obvavio.grip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the Parse Server of this machine (server/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetParse() {
        // Runs after every test, so no Parse state from one test carries over into the next.
        ParseTestReset.reset();
    }

    /**
     * Signs up a new user, who becomes the current user, with the promocode of that code (none
     * for null).
     */
    public static ParseUser newUser(String promocode) throws ParseException {
        // Logging out first means the sign-up starts from no current user, and the new user then
        // becomes the current one.
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        String email = "user" + System.nanoTime() + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        // Every test user has this password; tests that log in again use the same literal.
        user.setPassword("secret1");
        user.signUp();
        if (promocode != null) {
            // getFirst throws a ParseException when no Promocode has this code, so an unknown code
            // fails the test setup.
            user.put("promocode", ParseQuery.getQuery("Promocode").whereEqualTo("code", promocode).getFirst());
            // put only changes the local object; save writes the pointer to the server.
            user.save();
        }
        return user;
    }

    /**
     * Ends the current user's session on the server, as a revoked session does: the app keeps the
     * token, and the server refuses each request with it.
     */
    public static void endSession() throws ParseException {
        // Deletes the first session the query returns, which ends the token the app is still
        // holding.
        ParseQuery.getQuery(ParseSession.class).getFirst().delete();
    }

    public static ParseObject file(String name) throws ParseException {
        return ParseQuery.getQuery("File").whereEqualTo("name", name).getFirst();
    }

    /**
     * Runs the main looper until the condition holds: Parse and AsyncTask answer from other
     * threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20-second deadline, so a reply that never comes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs callbacks that other threads have posted to the main looper; without this,
            // Parse and AsyncTask results would never arrive under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps between checks, giving background threads time to finish before the next
            // check.
            Thread.sleep(20);
        }
    }
}
