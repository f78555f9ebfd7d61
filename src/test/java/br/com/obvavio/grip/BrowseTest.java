/*
 * Robolectric tests of the browsing paths: the jurisdictions, models and favourites tabs of
 * MainActivity, the filter results and search screens, and the file screen. Each test builds the
 * activity, waits with waitFor until a list adapter appears or reaches a count, taps a row and
 * checks the intent that was started, its "screenTitle" extra and the file stored in ParseHelper.
 * Counts and names depend on the server fixtures and on the current user's promocode.
 */
package br.com.obvavio.grip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import br.com.obvavio.grip.adapter.JurisdictionPagerAdapter;
import br.com.obvavio.grip.fragment.PagerItemFragment;
import br.com.obvavio.grip.fragment.SectionFavoritesFragment;
import br.com.obvavio.grip.fragment.SectionModelsFragment;
import br.com.obvavio.grip.manager.FileLayoutManager;

import br.com.obvavio.grip.fragment.SectionJurisdictionFragment;
import br.com.obvavio.grip.helper.ParseHelper;
import br.com.obvavio.grip.push.Jurisdiction;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The lists that lead to a file, and the file screen.
 */
public class BrowseTest extends AppTest {

    private static void tap(ListView list, int position) {
        // Calls the ListView's item click listener directly with a null view and id equal to the
        // position, which is enough for the list screens' listeners.
        list.performItemClick(null, position, position);
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // Takes the intent off Robolectric's queue, so each call returns the next activity
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jurisdictionsTabListsByWeightAndOpensFilterResults() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tag that FragmentPagerAdapter gives the fragment at position 0 of the pager.
        SectionJurisdictionFragment tab = (SectionJurisdictionFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = tab.mLayoutManager.mDataListView;
        // Waits for the load to finish with all three jurisdictions, which come back in ascending
        // weight order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Trabalhista", list.getAdapter().getItem(0));
        assertEquals("Cível", list.getAdapter().getItem(1));
        assertEquals("Criminal", list.getAdapter().getItem(2));

        tap(list, 1);
        Intent intent = nextStarted(activity);
        assertEquals(FilterResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Cível", intent.getStringExtra("screenTitle"));
        // The objectId extra is taken from mListData at the tapped position, so list rows and data
        // rows have to stay in the same order.
        assertEquals(tab.mDataManager.mListData.get(1).getObjectId(), intent.getStringExtra("objectId"));
    }

    private static FilterResultsActivity filterResults(String jurisdiction) throws Exception {
        // Builds the same intent the jurisdictions tab would send for this name, with the row's
        // object id.
        Jurisdiction row = Jurisdiction.getQuery().whereEqualTo("name", jurisdiction).getFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterResultsActivity.class)
                .putExtra("screenTitle", jurisdiction).putExtra("objectId", row.getObjectId());
        return Robolectric.buildActivity(FilterResultsActivity.class, intent).setup().get();
    }

    @Test
    public void filterResultsListsTheFilesOfTheJurisdictionAndOpensOne() throws Exception {
        // With a valid promocode the user sees both Cível files; the next test shows that without
        // one only the first file is listed.
        newUser("VALIDO2026");
        FilterResultsActivity activity = filterResults("Cível");
        ListView list = activity.mFilterLayoutManager.mDataListView;
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ação de Cobrança", list.getAdapter().getItem(0));
        assertEquals("Ação de Despejo", list.getAdapter().getItem(1));

        tap(list, 1);
        Intent intent = nextStarted(activity);
        assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ação de Despejo", intent.getStringExtra("screenTitle"));
        ParseHelper helper = (ParseHelper) activity.getApplication();
        // The tap stored the file object in the Application before starting FileActivity.
        assertEquals("Ação de Despejo", helper.getFileParseObject().getString("name"));
    }

    @Test
    public void filterResultsShowOneRowWithoutAValidPromocode() throws Exception {
        // The first pass makes no user and runs as whatever current user the app starts with; the
        // second uses a user whose promocode has expired. Both see a single row.
        for (String promocode : new String[] {null, "EXPIRADO01"}) {
            if (promocode != null) {
                newUser(promocode);
            }
            ListView list = filterResults("Cível").mFilterLayoutManager.mDataListView;
            waitFor(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Ação de Cobrança", list.getAdapter().getItem(0));
        }
    }

    @Test
    public void modelsTabHasAPageAJurisdictionWithHeaderAndOpensTheTappedFile() throws Exception {
        newUser("SEMPRE0000");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SectionModelsFragment tab = (SectionModelsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // The page adapter is installed only after the load, so waiting for it means the load has
        // finished.
        waitFor(() -> tab.mLayoutManager.mViewPagerFilter.getAdapter() != null);
        // Kept so that after the reload the test can check that a different adapter took its
        // place.
        JurisdictionPagerAdapter pages = tab.mDataManager.mPageAdapter;
        assertEquals(3, pages.getCount());
        // Page order here (Cível first, Trabalhista third) is not the weight order of the
        // jurisdictions tab.
        assertEquals("Cível", pages.getPageTitle(0));
        assertEquals("Trabalhista", pages.getPageTitle(2));

        PagerItemFragment page = pages.mViews.get(0);
        // Three rows: one header and two files.
        assertEquals(3, page.mModelDataAdapter.getCount());
        assertEquals("Selecione o tipo da ação:", page.mModelDataAdapter.getItem(0));
        assertEquals("Ação de Cobrança", page.mModelDataAdapter.getItem(1));
        waitFor(() -> page.getView() != null);
        // Position 2 has one header before it, so the file index is 2 - 1 = 1, the second file.
        tap((ListView) page.getView(), 2);
        Intent intent = nextStarted(activity);
        assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ação de Despejo", intent.getStringExtra("screenTitle"));

        // Back from the file, the tab loads again: each page lists its header and files once.
        controller.pause().resume();
        // Wait until the new adapter is both built and installed in the pager.
        waitFor(() -> tab.mLayoutManager.mViewPagerFilter.getAdapter() == tab.mDataManager.mPageAdapter
                && tab.mDataManager.mPageAdapter != pages);
        // Still 3 rows; a reload that added rows on top of the old ones would give 6.
        assertEquals(3, tab.mDataManager.mPageAdapter.mViews.get(0).mModelDataAdapter.getCount());
    }

    @Test
    public void searchListsMatchingNamesWhateverTheCaseAndOpensOne() throws Exception {
        newUser("VALIDO2026");
        // A mixed-case query; both files whose names contain it match, whatever the case.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ação DE");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The manifest has to route ACTION_SEARCH in this package to SearchActivity, or the system
        // search would open something else.
        assertEquals(SearchActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(search).setPackage(app.getPackageName()), 0).activityInfo.name);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView list = activity.mFilterLayoutManager.mDataListView;
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ação de Despejo", list.getAdapter().getItem(1));

        tap(list, 1);
        assertEquals("Ação de Despejo", nextStarted(activity).getStringExtra("screenTitle"));
    }

    private static void favorite(ParseUser user, String name) throws Exception {
        // A Favorite row holds pointers to the user and the file; the favourites tab follows the
        // "file" pointer.
        ParseObject favorite = new ParseObject("Favorite");
        favorite.put("user", user);
        favorite.put("file", file(name));
        favorite.save();
    }

    private static SectionFavoritesFragment favoritesTab(MainActivity activity) throws Exception {
        // Only the current page and one on each side are created at first, so the pager must move
        // to page 2 before its fragment exists.
        activity.mViewPager.setCurrentItem(2);
        String tag = "android:switcher:" + R.id.pager + ":2";
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        SectionFavoritesFragment tab = (SectionFavoritesFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Waits for the first load to install an adapter in the list.
        waitFor(() -> tab.mLayoutManager.mDataListView.getAdapter() != null);
        return tab;
    }

    @Test
    public void favoritesTabListsTheFavoritesOfTheUserAndOpensOne() throws Exception {
        // newUser returns the new current user, so the favourite belongs to whoever the tab loads
        // for.
        favorite(newUser(null), "Habeas Corpus");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = favoritesTab(activity).mLayoutManager.mDataListView;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Habeas Corpus", list.getAdapter().getItem(0));

        tap(list, 0);
        assertEquals("Habeas Corpus", nextStarted(activity).getStringExtra("screenTitle"));
    }

    @Test
    public void favoritesComeFromTheCacheInParseHelperUntilItIsCleared() throws Exception {
        ParseUser user = newUser(null);
        favorite(user, "Habeas Corpus");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SectionFavoritesFragment tab = favoritesTab(controller.get());
        assertEquals(1, tab.mDataManager.mDataAdapter.getCount());

        // A second favourite is added on the server, but after the resume the list still shows one
        // row, because the cached list is shown again.
        favorite(user, "Recurso Ordinário");
        controller.pause().resume();
        waitFor(() -> !tab.mDataManager.progressDialog.isShowing());
        assertEquals(1, tab.mLayoutManager.mDataListView.getAdapter().getCount());

        ParseHelper helper = (ParseHelper) controller.get().getApplication();
        // Clearing the flag makes the next resume go to the server, which now gives two rows.
        helper.setStateFavorite(false);
        controller.pause().resume();
        waitFor(() -> tab.mLayoutManager.mDataListView.getAdapter().getCount() == 2);

        // A load that fails is not cached: once the user signs in again, the tab loads anew.
        helper.setStateFavorite(false);
        // With the session revoked the load fails; the test waits for the dialog to close before
        // signing in again.
        endSession();
        controller.pause().resume();
        waitFor(() -> !tab.mDataManager.progressDialog.isShowing());
        // Logging in again gives a new session, so the following load can succeed.
        ParseUser.logIn(user.getUsername(), "secret1");
        favorite(ParseUser.getCurrentUser(), "Ação de Despejo");
        controller.pause().resume();
        // Three rows means the failed load did not leave the cache marked valid.
        waitFor(() -> tab.mLayoutManager.mDataListView.getAdapter().getCount() == 3);
    }

    @Test
    public void jurisdictionQueryReturnsJurisdictionObjectsWithTheirNames() throws Exception {
        // find returns Jurisdiction objects because ParseHelper registered the subclass before
        // starting Parse.
        List<Jurisdiction> rows = Jurisdiction.getQuery().orderByAscending("weight").find();
        assertEquals(3, rows.size());
        assertEquals("Trabalhista", rows.get(0).getName());
        assertEquals("Criminal", rows.get(2).getName());
    }

    @Test
    public void fileScreenShowsTheParagraphsAndWhetherItIsAFavorite() throws Exception {
        ParseHelper helper = (ParseHelper) RuntimeEnvironment.getApplication();
        // Must be set before the activity is built, because the file screen reads it from the
        // Application when it loads.
        helper.setFileParseObject(file("Habeas Corpus"));
        Intent intent = new Intent(helper, FileActivity.class).putExtra("screenTitle", "Habeas Corpus");
        FileActivity activity = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        FileLayoutManager screen = activity.mFileLayoutManager;
        // Both buttons become visible only after the load, so this waits for it to finish.
        waitFor(() -> screen.mBtnFav.getVisibility() == View.VISIBLE && screen.mBtnShare.getVisibility() == View.VISIBLE);
        assertEquals("Habeas Corpus", activity.getTitle().toString());
        assertTrue(screen.mTextView.getText().toString().contains("HABEAS CORPUS"));
        assertTrue(screen.mTextView.getText().toString().contains("constrangimento ilegal"));
        // Shows the favourite button's icon comes from ic_fav.
        assertEquals(R.drawable.ic_fav, shadowOf(screen.mBtnFav.getDrawable()).getCreatedFromResId());

        // With no file chosen, nothing is loaded and no wait dialog stays open.
        helper.setFileParseObject(null);
        // A new activity with no file set; its dialog either was never created or is already
        // closed.
        Dialog none = Robolectric.buildActivity(FileActivity.class, intent).setup().get().mFileLayoutManager.mProgressDialog;
        assertTrue(none == null || !none.isShowing());

        // A file that is not a binary Word document shows the error and closes the screen.
        newUser(null);
        // A ".doc" upload whose bytes are plain text, not a binary Word document.
        ParseFile upload = new ParseFile("modelo.doc", "texto".getBytes("UTF-8"));
        upload.save();
        // A File row made locally around a fixed object id, carrying only the upload, set as the
        // file to view.
        ParseObject row = ParseObject.createWithoutData("File", "semModelo");
        row.put("file", upload);
        helper.setFileParseObject(row);
        FileActivity other = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        // The screen closes itself after the error, and the dialog is dismissed before it closes.
        waitFor(other::isFinishing);
        assertFalse(other.mFileLayoutManager.mProgressDialog.isShowing());
    }
}
