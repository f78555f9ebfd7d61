/*
 * Runs a Parse query off the main thread for one of two screens and fills that screen's list with
 * the names of the objects found. The constructor used decides which manager is set. A non-null
 * mFilterSearchType then selects the search manager in onPreExecute and onPostExecute, and the
 * filter manager otherwise. doInBackground stores the results in the manager's mListData and any
 * failure in mError. onPostExecute builds a new ArrayAdapter of names, attaches it to the list
 * view, hides the progress layout and shows a toast if the query failed.
 */
package br.com.obvavio.grip.data;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import br.com.obvavio.grip.FilterResultsActivity;
import br.com.obvavio.grip.R;
import br.com.obvavio.grip.SearchActivity;
import br.com.obvavio.grip.manager.FilterDataManager;
import br.com.obvavio.grip.manager.SearchDataManager;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.regex.Pattern;

public class FilterDataTask extends AsyncTask<String, Void, Void> {

    private final String LOG_TAG = FilterDataTask.class.getSimpleName();

    protected String moduleName;
    protected String subModuleName;
    protected String objectId;

    /**
     * Only one of these two types and its matching manager is set, by whichever constructor ran;
     * the other pair stays null.
     */
    private FilterResultsActivity.FILTER_TYPE mFilterType;
    private SearchActivity.FILTER_TYPE mFilterSearchType;

    private FilterDataManager mDataManager;
    private SearchDataManager mDataSearchManager;

    /**
     * The failure of the query, if any, shown to the user in onPostExecute.
     */
    private Throwable mError;

    public FilterDataTask(FilterDataManager manager, FilterResultsActivity.FILTER_TYPE filterType) {
        super();
        this.mFilterType = filterType;
        this.mDataManager = manager;
    }

    public FilterDataTask(SearchDataManager manager, SearchActivity.FILTER_TYPE filterType) {
        super();
        this.mFilterSearchType = filterType;
        this.mDataSearchManager = manager;
    }

    @Override
    protected Void doInBackground(String... params) {

        // Arguments are the Parse class to query, followed by either a field name and an object id
        // for a filter, or a search key.
        if (params.length == 0) return null;
        moduleName = params[0];

        try {

            //File search
            if (params.length > 2) {
                subModuleName = params[1];
                objectId = params[2];

                // Builds a pointer to the related object without fetching it. The class name is
                // the field name with only its first letter upper-cased, so "jurisdiction" gives
                // "J" + "urisdiction" = "Jurisdiction".
                ParseObject jurisdiction = ParseObject.createWithoutData(subModuleName.substring(0, 1).toUpperCase()+subModuleName.substring(1).toLowerCase() , objectId);

                final ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(moduleName);
                // Keeps only objects whose subModuleName field points at that object.
                query.whereEqualTo(subModuleName, jurisdiction);
                query.orderByAscending("name");

                // Limit models for regular users
                final ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
                // A user with no promocode pointer gets only the first object in name order.
                if (promocode == null) {
                    query.setLimit(1);
                }
                // On success the result replaces the manager's previous list; a thrown exception
                // skips this assignment, so the old list stays.
                mDataManager.mListData = query.find();

            } else { //Search

                // Reached with one or two arguments; with only one, reading params[1] throws and
                // the catch below records it in mError.
                String key = params[1];

                final ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(moduleName);
                // Pattern.quote makes the key match literally, so a key such as "a.b" matches only
                // names containing "a.b", anywhere in the name and ignoring case.
                query.whereMatches("name", "(" + Pattern.quote(key) + ")", "i"); //RegEx insensitive

                query.orderByAscending("name");

                // Limit models for regular users
                final ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
                if (promocode == null) {
                    query.setLimit(1);
                }

                mDataSearchManager.mListData = query.find();
            }

        } catch (ParseException eNetwork) {
            eNetwork.printStackTrace();
            mError = eNetwork;
        } catch (Throwable e) {
            mError = e;
        }
        return null;
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();
        // Runs on the main thread before the query; a failing show() is only printed, and the
        // query still runs.
        if (mFilterSearchType != null) {
            try {
                mDataSearchManager.mLayoutManager.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mDataManager.mLayoutManager.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        // The adapter is rebuilt from mListData on every run, so a null list gives an empty
        // adapter.
        if (mFilterSearchType != null){
            mDataSearchManager.mDataAdapter = new ArrayAdapter<String>(mDataSearchManager.getActivity(), R.layout.list_item_general, R.id.list_item_text);

            //loops on ParseObjects
            String name;
            if (mDataSearchManager.mListData != null) {
                for (ParseObject object : mDataSearchManager.mListData) {
                    name = (String) object.get("name");
                    mDataSearchManager.mDataAdapter.add(name);
                }
            }

            // put the ArrayAdapter as DataAdapter for the list
            if (mDataSearchManager.mLayoutManager.mDataListView != null) {
                mDataSearchManager.mLayoutManager.mDataListView.setAdapter(mDataSearchManager.mDataAdapter);

            }
            if (mDataSearchManager.mLayoutManager.mProgressDialog != null) {
                mDataSearchManager.mLayoutManager.hide();
            }

        } else {
            mDataManager.mDataAdapter = new ArrayAdapter<String>(mDataManager.getActivity(), R.layout.list_item_general, R.id.list_item_text);

            //loops on ParseObjects
            String name;
            if (mDataManager.mListData != null) {
                for (ParseObject object : mDataManager.mListData) {
                    name = (String) object.get("name");
                    mDataManager.mDataAdapter.add(name);
                }
            }

            // put the ArrayAdapter as DataAdapter for the list
            if (mDataManager.mLayoutManager.mDataListView != null) {
                mDataManager.mLayoutManager.mDataListView.setAdapter(mDataManager.mDataAdapter);

            }
            if (mDataManager.mLayoutManager.mProgressDialog != null) {
                mDataManager.mLayoutManager.hide();
            }
        }
        // A failed query leaves the list as it was, and the user is told.
        if (mError != null) {
            // The toast uses the activity of whichever manager this task was built with.
            Context context = mFilterSearchType != null ? mDataSearchManager.getActivity() : mDataManager.getActivity();
            Toast.makeText(context, R.string.text_error_mode, Toast.LENGTH_LONG).show();
        }
    }
}
