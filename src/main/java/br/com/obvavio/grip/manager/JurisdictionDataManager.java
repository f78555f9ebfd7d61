/*
 * Fills the jurisdiction section's list with every Jurisdiction row, ordered by weight, and opens
 * the filter results screen for the row that is tapped. It uses the list, adapter, data and
 * progress dialog fields that the abstract data and layout managers share. The tapped row is
 * stored in ParseHelper's file object slot, and its id is passed as objectId with the filter type
 * JURISDICTION.
 */
package br.com.obvavio.grip.manager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.obvavio.grip.FilterResultsActivity;
import br.com.obvavio.grip.R;
import br.com.obvavio.grip.fragment.SectionJurisdictionFragment;
import br.com.obvavio.grip.helper.ParseHelper;
import br.com.obvavio.grip.interfaces.IFragment;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class JurisdictionDataManager extends AbstractDataManager {

    /**
     * Constant with the name of the module.
     */
    public static final String MODULE_NAME = "Jurisdiction";

    /**
     * Constructor.
     *
     * @param fragment      Fragment of use.
     * @param layoutManager Object for load layout.
     */
    public JurisdictionDataManager(IFragment fragment,
                                   AbstractLayoutManager layoutManager) {
        super(fragment, layoutManager);

        // The list view is looked up here, so the click listener can be attached in this
        // constructor regardless of when the layout manager's init runs.
        layoutManager.mDataListView = (ListView) layoutManager.mLayoutContainer.findViewById(R.id.list_view_jurisdiction);

        // Setup of list view onItemClickListener
        layoutManager.mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long l) {
                        // The position indexes the rows that load stored, in weight order.
                        ParseObject itemObject = ((SectionJurisdictionFragment) mFragment).mDataManager.mListData.get(position);
                        Bundle args = new Bundle();
                        args.putString("screenTitle", (String) itemObject.get("name"));
                        args.putString("filterDataType", "JURISDICTION");
                        args.putString("objectId", itemObject.getObjectId());
                        ParseHelper parseHelper = (ParseHelper) mFragment.getActivity().getApplicationContext();
                        // The jurisdiction row goes into the same slot FileDataManager reads as
                        // the file. FilterResultsActivity receives the row's id through the
                        // extras.
                        parseHelper.setFileParseObject(itemObject);
                        Intent intent = new Intent(mFragment.getActivity(), FilterResultsActivity.class).putExtras(args);
                        ((SectionJurisdictionFragment)mFragment).startActivity(intent);
                    }
                });

    }


    /**
     * Function that load the data.
     */
    @Override
    public void load() {
        Resources res = mFragment.getResources();
        // A new dialog is opened on each load and overwrites the field. The callback below closes
        // only the one stored last.
        progressDialog = ProgressDialog.show(mFragment.getActivity(), "", res.getString(R.string.text_loading), true);

        ParseQuery<ParseObject> query = ParseQuery.getQuery(MODULE_NAME);
        query.orderByAscending("weight");

        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    mDataAdapter = new ArrayAdapter<String>(mFragment.getActivity(), R.layout.list_item_general,
                            R.id.list_item_text);

                    mListData = objects;
                    if (mListData != null) {
                        for (ParseObject o : mListData) {
                            mDataAdapter.add((String) o.get("name"));
                        }
                    }
                    // The adapter is replaced only on success, so after an error the list keeps
                    // its previous rows.
                    mLayoutManager.mDataListView.setAdapter(mDataAdapter);
                }
                // The dialog is dismissed on every outcome, including errors.
                progressDialog.dismiss();
            }
        });

    }


    /**
     * onResume function that reloads the data.
     */
    public void onResume() {
        // Each resume queries the rows again and builds a new adapter.
        load();
    }
}
