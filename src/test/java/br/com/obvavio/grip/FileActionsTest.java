/*
 * Each test opens FileActivity through open, which places the named file on the application's
 * ParseHelper, builds the activity through setup and waits for its buttons to show. The tests then
 * check each button's outcome in three ways: the Favorite and Share rows read back by query, the
 * resource behind the star's drawable, and the intents that Robolectric records as started. The
 * controller from the latest open is kept so that a test can drive the same activity through later
 * lifecycle steps.
 */
package br.com.obvavio.grip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import br.com.obvavio.grip.helper.ParseHelper;
import br.com.obvavio.grip.manager.FileLayoutManager;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The favourite, share and print buttons of the file screen.
 */
public class FileActionsTest extends AppTest {

    /**
     * Set by each call to open, so it always drives the activity that open returned last.
     */
    private ActivityController<FileActivity> controller;

    /**
     * The file has to be on the helper before buildActivity, because setup runs the whole
     * create-to-resume lifecycle at once. The name is used both to look up the file and as the
     * screen title.
     */
    private FileActivity open(String name) throws Exception {
        ParseHelper helper = (ParseHelper) RuntimeEnvironment.getApplication();
        helper.setFileParseObject(file(name));
        Intent intent = new Intent(helper, FileActivity.class).putExtra("screenTitle", name);
        controller = Robolectric.buildActivity(FileActivity.class, intent).setup();
        FileActivity activity = controller.get();
        FileLayoutManager screen = activity.mFileLayoutManager;
        // Only the favourite and share buttons are awaited, not the print button, since they may
        // still be hidden right after setup.
        waitFor(() -> screen.mBtnFav.getVisibility() == View.VISIBLE && screen.mBtnShare.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * This is the resource id that the star's current drawable was created from, so a test can
     * tell ic_fav from ic_fav_ativo.
     */
    private static int favoriteIcon(FileLayoutManager screen) {
        return shadowOf(screen.mBtnFav.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts the Favorite rows for the current user and this file, so the tests expect 1 after a
     * save and 0 after a delete. A duplicate save would show up as 2.
     */
    private static int favoriteRows(String name) throws Exception {
        return ParseQuery.getQuery("Favorite").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("file", file(name)).count();
    }

    @Test
    public void starSavesTheFavoriteAndASecondTapDeletesIt() throws Exception {
        FileLayoutManager screen = open("Recurso Ordinário").mFileLayoutManager;
        ParseHelper helper = (ParseHelper) RuntimeEnvironment.getApplication();
        // The flag is set before each tap, and the test expects it to read false again once the
        // tap's work is done.
        helper.setStateFavorite(true);

        screen.mBtnFav.performClick();
        // The switch to the active icon marks the save as finished, so the row count is only read
        // after it.
        waitFor(() -> favoriteIcon(screen) == R.drawable.ic_fav_ativo);
        // The automatic user is saved with the row.
        assertEquals(1, favoriteRows("Recurso Ordinário"));
        assertFalse(helper.getStateFavorite());

        // A second tap on the same screen should delete the row and bring back the plain icon.
        helper.setStateFavorite(true);
        screen.mBtnFav.performClick();
        waitFor(() -> favoriteIcon(screen) == R.drawable.ic_fav);
        assertEquals(0, favoriteRows("Recurso Ordinário"));
        assertFalse(helper.getStateFavorite());
    }

    @Test
    public void shareSavesAShareRowAndSendsItsLink() throws Exception {
        // The Share query below filters by the current user and takes the first row, so the test
        // relies on newUser leaving no earlier share for that user.
        newUser(null);
        FileActivity activity = open("Habeas Corpus");
        activity.mFileLayoutManager.mBtnShare.performClick();
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        ParseObject share = ParseQuery.getQuery("Share").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
        assertEquals(file("Habeas Corpus").getObjectId(), share.getParseObject("file").getObjectId());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message so that a failure shows it. For a Share row
        // with id abc, the text must end with "/share/abc".
        assertTrue(text, text.contains("Habeas Corpus") && text.endsWith("/share/" + share.getObjectId()));

        // Back from the share, the screen loads the file again without repeating its text.
        String shown = activity.mFileLayoutManager.mTextView.getText().toString();
        // Pausing and resuming stands for coming back from the share chooser. The screen reloads,
        // so text appended a second time would make the next comparison fail.
        controller.pause().resume();
        // The share button showing again marks the end of the reload.
        waitFor(() -> activity.mFileLayoutManager.mBtnShare.getVisibility() == View.VISIBLE);
        assertEquals(shown, activity.mFileLayoutManager.mTextView.getText().toString());
    }

    @Test
    public void printSendsThePrintIntent() throws Exception {
        FileActivity activity = open("Habeas Corpus");
        // On the default screen (320 dp) the print button stands wholly within its row.
        View button = activity.mFileLayoutManager.mBtnPrint;
        View row = (View) button.getParent();
        // The width must be above zero, so the button has been laid out, and its right edge must
        // be no further right than its parent's width.
        assertTrue(button.getWidth() > 0 && button.getRight() <= row.getWidth());
        button.performClick();
        // The print screen is started for a result, so it is read from the for-result queue and
        // not from the plain started-activity queue.
        Intent print = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("org.androidprinting.intent.action.PRINT", print.getAction());
        assertEquals(file("Habeas Corpus").getParseFile("file").getUrl(), print.getDataString());
    }
}
