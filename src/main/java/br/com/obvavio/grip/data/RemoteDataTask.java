/*
 * Loads jurisdictions, files or the current user's favorites for a fragment's list, using the
 * ParseHelper application object as a cache that outlives each task. doInBackground skips the
 * query when the helper marks that class as cached. Otherwise it queries the server when a network
 * is connected, or the local datastore when not, and leaves the results in the manager's
 * mListData. onPostExecute reuses the cached adapter or builds one of names, stores it in the
 * helper, attaches it to the list view and dismisses the progress dialog. It also warns about
 * offline mode while the helper's message flag is unset. For files it also feeds each result to
 * the ModelsDataManager.
 */
package br.com.obvavio.grip.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.helper.ParseHelper;
import br.com.obvavio.grip.manager.AbstractDataManager;
import br.com.obvavio.grip.manager.ModelsDataManager;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class RemoteDataTask extends AsyncTask<String, Void, Void> {

    private final String LOG_TAG = RemoteDataTask.class.getSimpleName();

    protected String moduleName;

    /**
     * Shared with the fragment: the task reads the manager's fragment and layout and writes its
     * list, adapter, dialog and offlineMode.
     */
    private final AbstractDataManager mDataManager;

    /**
     * The failure of this run's query, if any: a failed result is not cached.
     */
    private ParseException mError;

    public RemoteDataTask(AbstractDataManager manager) {
        super();
        this.mDataManager = manager;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (params.length == 0) return null;

        moduleName = params[0];

        // The application context is cast to ParseHelper, so the app's Application object must be
        // a ParseHelper; the cache flags kept there outlive each task.
        final ParseHelper helper = ((ParseHelper) mDataManager.mFragment.getActivity().getApplicationContext());
        final ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(moduleName);

        // Config query order
        if (moduleName.equals("Jurisdiction")) {
            query.orderByAscending("weight");

            // When jurisdictions are cached the query is skipped, and onPostExecute reuses the
            // helper's adapter.
            if (helper.getStateJurisdiction()) return null;

        } else if (moduleName.equals("File")) {
            query.orderByAscending("name");

            // include brings the model and jurisdiction objects with each file, so onPostExecute
            // can read the jurisdiction's name on the main thread without a fetch.
            query.include("model");
            query.include("jurisdiction");

            // Limit models for regular users
            final ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
            if (promocode == null) {
                query.setLimit(1);
            }

            // When this flag is set the query is skipped, yet onPostExecute still rebuilds the
            // File list from whatever mListData the manager already held.
            if (helper.getStateModel()) return null;

        } else if (moduleName.equals("Favorite")) {
            Log.d(LOG_TAG, " -> Favorite");
            query.include("File");

            final ParseUser user = ParseUser.getCurrentUser();
            // With no current user the query runs without a user filter; a user with no objectId
            // yet ends the task with no query.
            if (user != null) {
                if ( ParseUser.getCurrentUser().getObjectId() == null ) return null;
                query.whereEqualTo("user", ParseUser.getCurrentUser());
            }

            if (helper.getStateFavorite()) return null;
        }

        // Reached only when a query will run; the early returns above leave offlineMode as the
        // previous run set it.
        mDataManager.offlineMode = false;

        // Check network connectivity
        final ConnectivityManager cm = (ConnectivityManager) mDataManager.mFragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // On either branch, a failure leaves mListData unchanged and records the exception in
        // mError.
        if (ni != null && ni.isConnected()) {
            // Parse query to retrieve data objects from remote source
            try {
                mDataManager.mListData = query.find();
            } catch (ParseException eNetwork) {
                eNetwork.printStackTrace();
                mError = eNetwork;
            }

        } else {
            // Parse query to retrieve data objects from local source
            try {
                // Set before the local query, so the offline toast shows even if that query fails.
                mDataManager.offlineMode = true;
                query.fromLocalDatastore();
                mDataManager.mListData = query.find();
            } catch (ParseException eLocal) {
                eLocal.printStackTrace();
                mError = eLocal;
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();

        final Resources res = mDataManager.mFragment.getResources();

        try {
            // onPreExecute runs before doInBackground, so this reads the flag left by the previous
            // run on the same manager; the dialog is shown unless that run loaded offline.
            if (!mDataManager.offlineMode) {
                mDataManager.progressDialog = ProgressDialog.show(mDataManager.mFragment.getActivity(), "", res.getString(R.string.text_loading), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {

        if (mDataManager == null || mDataManager.mFragment == null) {
            Log.d(LOG_TAG, "FAILURE, fragment not set?!");
            return;
        }

        final ParseHelper helper = ((ParseHelper) mDataManager.mFragment.getActivity().getApplicationContext());

        if (moduleName.equals("Favorite")) {

            if (helper.getStateFavorite()) {
                mDataManager.mDataAdapter = helper.getFavoriteDataAdapter();
                mDataManager.mListData = helper.getFavoriteListData();
            } else {
                // Favorite items use their own list layout, unlike the other two modules.
                mDataManager.mDataAdapter = new ArrayAdapter<String>(mDataManager.mFragment.getActivity(), R.layout.list_item_favorite, R.id.list_item_text);

                String name;
                if (mDataManager.mListData != null) {
                    ParseObject file;
                    for (ParseObject object : mDataManager.mListData) {
                        try {
                            // fetchIfNeeded loads the file's data on the main thread, one favorite
                            // at a time, and only when that data is not already present; any item
                            // that fails is logged and skipped.
                            file = object.getParseObject("file");
                            file.fetchIfNeeded();
                            name = (String) file.get("name");
                            mDataManager.mDataAdapter.add(name);
                        } catch (Exception e) {
                            Log.d(LOG_TAG, e.getMessage());
                        }
                    }
                }
                // The cache is marked as set only when the query succeeded, so a failed run loads
                // again the next time.
                helper.setFavoriteDataAdapter(mDataManager.mDataAdapter);
                helper.setFavoriteListData(mDataManager.mListData);
                helper.setStateFavorite(mError == null);
            }

        } else if (moduleName.equals("Jurisdiction")) {

            if (helper.getStateJurisdiction()) {
                mDataManager.mDataAdapter = helper.getJurisdictionDataAdapter();
                mDataManager.mListData = helper.getJurisdictionListData();
            } else {
                mDataManager.mDataAdapter = new ArrayAdapter<String>(mDataManager.mFragment.getActivity(), R.layout.list_item_general, R.id.list_item_text);

                //loops on ParseObjects
                String name;
                if (mDataManager.mListData != null) {
                    for (ParseObject object : mDataManager.mListData) {
                        name = (String) object.get("name");
                        mDataManager.mDataAdapter.add(name);
                    }
                }
                // The adapter and list are stored even after a failure; the flag below decides
                // whether the next run reuses them or queries again.
                helper.setJurisdictionDataAdapter(mDataManager.mDataAdapter);
                helper.setJurisdictionListData(mDataManager.mListData);
                helper.setStateJurisdiction(mError == null);
            }
        } else if (moduleName.equals("File")) {
            mDataManager.mDataAdapter = new ArrayAdapter<String>(mDataManager.mFragment.getActivity(), R.layout.list_item_general, R.id.list_item_text);

            // The File module requires the manager to be a ModelsDataManager; reset is called
            // before the filters are added again from this result.
            final ModelsDataManager modelsDataManager = (ModelsDataManager) mDataManager;
            modelsDataManager.reset();

            String name, jurisdictionName;
            if (mDataManager != null && mDataManager.mListData != null) {
                for (ParseObject object : mDataManager.mListData) {

                    //processing for file view
                    name = (String) object.get("name"); //File
                    mDataManager.mDataAdapter.add(name);

                    //processing for section view - jurisdiction
                    jurisdictionName = (String) ((ParseObject) object.get("jurisdiction")).get("name"); //Jurisdiction
                    // Adds the file under its jurisdiction's name, which is passed as both of the
                    // first two arguments, along with the file's name and object.
                    modelsDataManager.addFilter(jurisdictionName, jurisdictionName, name, object);
                }
                // Called only when there is a list, after every file has been added.
                modelsDataManager.loadFilterViewPager();
            }
        }

        // Runs for all three modules, including the cached and skipped paths.
        if (mDataManager.mLayoutManager.mDataListView != null) {
            mDataManager.mLayoutManager.mDataListView.setAdapter(mDataManager.mDataAdapter);
        }
        if (mDataManager.progressDialog != null) {
            mDataManager.progressDialog.dismiss();
        }
        // Once the helper's flag is set, later offline loads stay silent.
        if (mDataManager.offlineMode && !helper.getStateOfflineMessage()) {
            helper.setStateOfflineMessage(true);
            final Resources res = mDataManager.mFragment.getResources();
            Toast.makeText(mDataManager.mFragment.getActivity(), res.getString(R.string.text_offline_mode), Toast.LENGTH_LONG).show();
        }
    }
}
