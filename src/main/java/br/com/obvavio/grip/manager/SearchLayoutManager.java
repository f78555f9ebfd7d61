/*
 * Holds the search screen's list view and a loading dialog. SearchDataManager calls show() before
 * each query and hide() when it completes.
 */
package br.com.obvavio.grip.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.SearchActivity;

public class SearchLayoutManager {

    public ListView mDataListView;

    public Dialog mProgressDialog;

    protected SearchActivity mActivity;

    public SearchLayoutManager(SearchActivity activity) {
        this.mDataListView = (ListView) activity.findViewById(R.id.list_view_search);
        mActivity = activity;
    }

    public void show() {
        this.mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.text_loading), true);
    }

    public void hide() {
        // Works only after show() has created the dialog.
        this.mProgressDialog.dismiss();
    }

}
