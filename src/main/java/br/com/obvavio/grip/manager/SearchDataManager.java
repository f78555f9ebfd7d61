/*
 * Runs a case-insensitive name search against the Parse class and query text supplied by
 * SearchActivity, and fills the layout manager's list with the matching names. Tapping a row opens
 * FileActivity for that record. load() shows the progress dialog through SearchLayoutManager
 * before the query starts and hides it when the callback finishes. The click listener indexes
 * mListData, so row positions refer to the most recently loaded results.
 */
package br.com.obvavio.grip.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import br.com.obvavio.grip.FileActivity;
import br.com.obvavio.grip.R;
import br.com.obvavio.grip.SearchActivity;
import br.com.obvavio.grip.helper.ParseHelper;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;
import java.util.regex.Pattern;

public class SearchDataManager {

    public ArrayAdapter<String> mDataAdapter;
    public List<ParseObject> mListData;

    protected SearchActivity mActivity;
    public SearchLayoutManager mLayoutManager;

    public SearchDataManager(SearchActivity activity, SearchLayoutManager layoutManager) {
        this.mActivity = activity;

        this.mLayoutManager = layoutManager;
        this.mLayoutManager.mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position indexes mListData directly, because the adapter holds one name
                // per record in the same order.
                ParseObject itemObject = mListData.get(position);

                Bundle args = new Bundle();
                args.putString("screenTitle", (String) itemObject.get("name"));
                args.putString("filterDataType", "MODEL");
                args.putString("objectId", itemObject.getObjectId());
                args.putString("name", (String) itemObject.get("name"));

                // The tapped record is handed over through the application object, cast to
                // ParseHelper, while the intent extras carry its id and name.
                ParseHelper parseHelper = (ParseHelper) mActivity.getApplicationContext();
                parseHelper.setFileParseObject(itemObject);

                Intent intent = new Intent(mActivity, FileActivity.class).putExtras(args);
                mActivity.startActivity(intent);
            }

        });
    }

    public SearchActivity getActivity() {
        return this.mActivity;
    }

    public void load() {
        this.mLayoutManager.show();

        String moduleName = this.mActivity.getCurrentClass();
        String queryKey = this.mActivity.getQueryKey();

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(moduleName);
        // Pattern.quote makes the query text literal and "i" ignores case, so "a.b" matches only
        // the literal text "a.b".
        query.whereMatches("name", Pattern.quote(queryKey), "i");
        query.orderByAscending("name");

        ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");

        // Without a promocode the query returns one record. Any promocode lifts the limit, because
        // its expiry is not checked here.
        if (promocode == null) {
            query.setLimit(1);
        }

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    mDataAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.list_item_general,
                            R.id.list_item_text);

                    mListData = objects;

                    if (mListData != null) {

                        for (ParseObject item : mListData) {
                            String name = (String) item.get("name");
                            mDataAdapter.add(name);
                        }

                    }

                    if (mLayoutManager.mDataListView != null) {
                        mLayoutManager.mDataListView.setAdapter(mDataAdapter);
                    }

                }

                // The dialog is hidden whether or not the query succeeded.
                if (mLayoutManager.mProgressDialog != null) {
                    mLayoutManager.hide();
                }
            }
        });

    }

    public void onResume() {
        this.load();
    }

}
