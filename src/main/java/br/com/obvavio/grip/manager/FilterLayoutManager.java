package br.com.obvavio.grip.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import br.com.obvavio.grip.FilterResultsActivity;
import br.com.obvavio.grip.R;

/**
 * Holds the result list view and the wait dialog used by FilterDataManager.
 */
public class FilterLayoutManager {
    /**
     * Screen of use.
     */
    protected FilterResultsActivity mActivity;
    /**
     * Object with wait dialog.
     */
    public Dialog mProgressDialog;
    /**
     * Object view to filter data.
     */
    public ListView mDataListView;

    /**
     * Constructor.
     *
     * @param activity Screen for use.
     */
    public FilterLayoutManager(FilterResultsActivity activity) {
        mDataListView = (ListView) activity
                .findViewById(R.id.list_view_filter_model);
        mActivity = activity;
    }

    /**
     * Show the wait dialog.
     */
    public void show() {
        // Each call replaces the reference. hide() dismisses only the latest dialog and throws
        // NullPointerException before any show().
        mProgressDialog = ProgressDialog.show(mActivity, "",
                mActivity.getResources().getString(R.string.text_loading), true);
    }

    /**
     * Hide the wait dialog.
     */
    public void hide() {
        mProgressDialog.dismiss();
    }
}
