/*
 * Shows search results for a query delivered by the system search intent. onCreate reads the query
 * and reports a screen view named after it. It then fixes the filter to BY_FILE_NAME, sets the
 * layout, and builds a layout manager followed by a data manager that receives it. onResume hands
 * control to the data manager.
 */
package br.com.obvavio.grip;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.obvavio.grip.helper.ParseHelper;
import br.com.obvavio.grip.manager.SearchDataManager;
import br.com.obvavio.grip.manager.SearchLayoutManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SearchActivity extends Activity {
    private final String LOG_TAG = SearchActivity.class.getSimpleName();

    private String queryKey;
    public static enum FILTER_TYPE {
        BY_FILE_NAME;
    }

    public FILTER_TYPE currentFilter;
    public SearchDataManager mFilterDataManager;
    public SearchLayoutManager mFilterLayoutManager;

     ArrayAdapter<String> myAdapter;
     ListView listView;

     String[] dataArray = new String[] {
            "Brasil",
            "Russia",
            "India",
            "Chile"

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // queryKey stays null when the activity is started by any intent other than ACTION_SEARCH,
        // and no screen view is sent in that case.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            queryKey = getIntent().getStringExtra(SearchManager.QUERY);

            // Get the Tracker
            Tracker t = ((ParseHelper) getApplication()).getTracker(ParseHelper.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Search"+queryKey);

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        currentFilter = FILTER_TYPE.BY_FILE_NAME;
        setContentView(R.layout.activity_search);
        // The layout manager is created first because the data manager's constructor takes it.
        mFilterLayoutManager = new SearchLayoutManager(this);
        mFilterDataManager = new SearchDataManager(this, mFilterLayoutManager);
    }

    public String getQueryKey() {
        return queryKey;
    }

    public String getCurrentClass() {
        return "File";
    }

    /**
     * Always returns BY_FILE_NAME, independent of currentFilter.
     */
    public FILTER_TYPE getFilter() {
        return FILTER_TYPE.BY_FILE_NAME;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFilterDataManager is assigned in onCreate, which always runs before onResume.
        mFilterDataManager.onResume();
    }
}
