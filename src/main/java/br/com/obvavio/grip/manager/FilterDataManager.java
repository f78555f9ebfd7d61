/*
 * Lists the rows of one Parse class whose pointer field refers to a chosen parent row, ordered by
 * name, and opens the file screen for the row that is tapped. The class, the field and the parent
 * id come from FilterResultsActivity. Users with no promocode, or with an expired one, see at most
 * one result. The tapped row is stored in ParseHelper as the file object, which
 * FileDataManager.load then reads.
 */
package br.com.obvavio.grip.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import br.com.obvavio.grip.FileActivity;
import br.com.obvavio.grip.FilterResultsActivity;
import br.com.obvavio.grip.R;
import br.com.obvavio.grip.helper.ParseHelper;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

public class FilterDataManager {
    /**
     * Object that load in view, data of module.
     */
    public FilterLayoutManager mLayoutManager;
    /**
     * Screen of use.
     */
    protected FilterResultsActivity mActivity;
    /**
     * This holds the server rows in display order, and the click listener indexes it by list
     * position. It is null until the first query succeeds.
     */
    public List<ParseObject> mListData;
    public ArrayAdapter<String> mDataAdapter;

    /**
     * Constructor.
     *
     * @param activity      Screen of use.
     * @param layoutManager Object for load layout.
     */
    public FilterDataManager(FilterResultsActivity activity,
                             FilterLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mActivity = activity;

        // The listener is registered before any data exists. This is harmless because the list has
        // no adapter, and so no items, until load fills mListData.
        layoutManager.mDataListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long l) {
                        ParseObject itemObject = mListData.get(position);
                        Bundle args = new Bundle();
                        args.putString("screenTitle",
                                (String) itemObject.get("name"));
                        // screenTitle and name both carry the row's name field.
                        args.putString("filterDataType", "MODEL");
                        args.putString("objectId", itemObject.getObjectId());
                        args.putString("name",
                                (String) itemObject.get("name"));
                        ParseHelper parseHelper = (ParseHelper) mActivity
                                .getApplicationContext();
                        // The row itself reaches the file screen through the application object.
                        // The Intent carries only strings.
                        parseHelper.setFileParseObject(itemObject);
                        Intent intent = new Intent(mActivity,
                                FileActivity.class).putExtras(args);
                        mActivity.startActivity(intent);
                    }
                });
    }

    public FilterResultsActivity getActivity() {
        return mActivity;
    }

    /**
     * A promocode with zero expireDays never expires.
     */
    public boolean hasPromocodeExpired() {
        // Returns true when there is no promocode, and false as soon as the promocode's age can be
        // compared. A ParseException during the fetch also counts as expired.
        boolean flag = true;
        try {
            ParseUser user = ParseUser.getCurrentUser();
            ParseObject promocode = user.getParseObject("promocode");
            if (promocode != null) {
                // When only a pointer is held, this blocks on the calling thread until the row is
                // fetched.
                promocode.fetchIfNeeded();

                int expireDays = promocode.getInt("expireDays");
                Calendar created = Calendar.getInstance();
                created.setTime(promocode.getCreatedAt());

                Calendar d = Calendar.getInstance();
                // This counts whole days elapsed, with the remainder dropped. For example, a
                // promocode created 10 days and 5 hours ago gives 10.
                int days = (int) ((d.getTimeInMillis() - created
                        .getTimeInMillis()) / (1000 * 60 * 60 * 24));
                // With expireDays 10, 10 days gives false (10 > 10 fails), while 11 days gives
                // true. A value of 0, which getInt also returns for a missing field, never
                // expires.
                flag = (days > expireDays && expireDays != 0);
            }
        } catch (ParseException exc) {
            flag = true;
        }
        return flag;
    }

    /**
     * Load the filtered files.
     */
    public void load() {
        // The class to query, the pointer field and the parent id all come from the activity.
        String moduleName = mActivity.getCurrentClass();
        String subModuleName = mActivity.getCurrentSubClass();
        String objectId = mActivity.getObjectId();
        // The pointer's class name is the field name with only its first letter capitalised, so
        // "jurisdiction" becomes "Jurisdiction".
        ParseObject jurisdictionObject = ParseObject.createWithoutData(subModuleName.substring(0, 1).toUpperCase() + subModuleName.substring(1).toLowerCase(), objectId);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(moduleName);
        query.whereEqualTo(subModuleName, jurisdictionObject);
        query.orderByAscending("name");

        ParseUser user = ParseUser.getCurrentUser();
        ParseObject promocode = user.getParseObject("promocode");
        // Without a valid promocode, the query returns at most one row.
        if (promocode == null || hasPromocodeExpired()) {
            query.setLimit(1);
        }
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // A new adapter is built on each load, so a resume replaces the rows instead
                    // of adding to them.
                    mDataAdapter = new ArrayAdapter<String>(
                            mActivity,
                            R.layout.list_item_general, R.id.list_item_text);
                    mListData = objects;
                    if (mListData != null) {
                        for (ParseObject o : mListData) {
                            mDataAdapter.add((String) o.get("name"));
                        }
                    }
                    if (mLayoutManager.mDataListView != null) {
                        mLayoutManager.mDataListView
                                .setAdapter(mDataAdapter);
                    }
                    if (mLayoutManager.mProgressDialog != null) {
                        mLayoutManager.hide();
                    }
                }
                // This also runs when the query fails, so the dialog closes whatever the result.
                if (mLayoutManager.mProgressDialog != null) {
                    mLayoutManager.hide();
                }
            }
        });
    }

    /**
     * Call the load function.
     */
    public void onResume() {
        load();
    }
}
