/*
 * Loads "File" records from Parse and groups them by the name of their linked jurisdiction, with
 * one pager page per jurisdiction that lists the file names under a section header. load() shows a
 * progress dialog and runs the query. Its callback calls reset(), then addFilter() once per
 * record, then loadFilterViewPager(), which builds the pages and attaches the adapter to the
 * ViewPager held by the layout manager. These steps share index-parallel lists, so they must run
 * in that order. Unless the current user has an unexpired promocode, the query returns at most one
 * record.
 */
package br.com.obvavio.grip.manager;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.adapter.JurisdictionPagerAdapter;
import br.com.obvavio.grip.adapter.SectionHeaderAdapter;
import br.com.obvavio.grip.fragment.PagerItemFragment;
import br.com.obvavio.grip.interfaces.IDataManager;
import br.com.obvavio.grip.interfaces.IFragment;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ModelsDataManager
extends AbstractDataManager
implements IDataManager {

    public static final String MODULE_NAME = "File";
    public static final String SUB_MODULE_NAME = "model";
    public static final String SUB_MODULE_NAME2 = "jurisdiction";

    public JurisdictionPagerAdapter mPageAdapter = null;

    /**
     * Parallel to the adapter's mFilterArray: entry k holds the model names found under
     * jurisdiction k.
     */
    public ArrayList<ArrayList<String>> mModelsArray = new ArrayList<ArrayList<String>>();
    /**
     * Parallel to the adapter's mModelsArray: entry i holds the item names of model i, in the
     * order they were added.
     */
    public ArrayList<ArrayList<String>> mFilesArray = new ArrayList<ArrayList<String>>();
    /**
     * Parallel to mFilesArray, entry for entry, holding the ParseObject behind each item name.
     */
    public ArrayList<ArrayList<ParseObject>> mParseObjectFilesArray = new ArrayList<ArrayList<ParseObject>>();

    /**
     * Takes the fragment parameter to get its activity in order to create the pager adapter.
     * @param fragment the parent fragment.
     * @param layoutManager the manager of the layout.
     */
    public ModelsDataManager(IFragment fragment, AbstractLayoutManager layoutManager) {
        super(fragment, layoutManager);

        // Needs the fragment to be attached, because the adapter is built from its activity's
        // support fragment manager.
        this.mPageAdapter = new JurisdictionPagerAdapter(this.mFragment.getActivity().getSupportFragmentManager());
    }

    /**
     * A fresh adapter starts with empty mViews and filter lists, so clearing the local lists keeps
     * every index aligned with the new adapter's lists.
     */
    public void reset() {
        this.mPageAdapter = null;
        this.mPageAdapter = new JurisdictionPagerAdapter(this.mFragment.getActivity().getSupportFragmentManager());
        this.mModelsArray.clear();
        this.mFilesArray.clear();
        this.mParseObjectFilesArray.clear();
    }

    /**
     * For example, the calls (A, A, f1), (B, B, f2), (A, A, f3) give filters [A, B], models [[A],
     * [B]] and files [[f1, f3], [f2]]. Duplicate item names are kept.
     */
    public void addFilter(String jurisdictionName, String modelName, String itemName, ParseObject parseObject) {
        if (!this.mPageAdapter.mFilterArray.contains(jurisdictionName)) {
            this.mPageAdapter.mFilterArray.add(jurisdictionName);
            // we also can add a list of models
            this.mModelsArray.add(new ArrayList<String>());
        }

        // This index is always valid, because a new filter appends its models list in the same
        // step.
        int indexFilter = this.mPageAdapter.mFilterArray.indexOf(jurisdictionName);
        if (!this.mModelsArray.get(indexFilter).contains(modelName)) {
            this.mModelsArray.get(indexFilter).add(modelName);
        }

        if (!this.mPageAdapter.mModelsArray.contains(modelName)) {
            this.mPageAdapter.mModelsArray.add(modelName);
            this.mFilesArray.add(new ArrayList<String>());
            this.mParseObjectFilesArray.add(new ArrayList<ParseObject>());
        }

        int indexModel = this.mPageAdapter.mModelsArray.indexOf(modelName);
        this.mFilesArray.get(indexModel).add(itemName);
        this.mParseObjectFilesArray.get(indexModel).add(parseObject);
    }

    /**
     * Appends one PagerItemFragment per jurisdiction, in filter order. Without a reset() in
     * between, a second call would add the pages again.
     */
    public void loadFilterViewPager() {
        for (int k=0; k<this.mPageAdapter.mFilterArray.size(); k++) {
            String s = this.mPageAdapter.mFilterArray.get(k);

            PagerItemFragment pagerItemFragment = new PagerItemFragment();
            pagerItemFragment.mModelDataAdapter = new SectionHeaderAdapter(this.mFragment.getActivity().getApplicationContext());
            this.mPageAdapter.mViews.add(pagerItemFragment);

            ArrayList<String> modelsList = this.mModelsArray.get(k);
            for (int m=0; m<modelsList.size(); m++) {
                String modelName = modelsList.get(m);

                int indexModel = this.mPageAdapter.mModelsArray.indexOf(modelName);
                ArrayList<String> fileList = this.mFilesArray.get(indexModel);
                ArrayList<ParseObject> fileParseList = this.mParseObjectFilesArray.get(indexModel);

                // One header is added for each model listed under this jurisdiction.
                pagerItemFragment.mModelDataAdapter.addSectionHeaderItem("Selecione o tipo da ação:");

                for (int l=0; l<fileList.size(); l++) {
                    String fileName = fileList.get(l);

                    // Adds each ParseObject to the fragment in the same order as the file names
                    // given to its adapter.
                    pagerItemFragment.mParseObjectFilesArray.add(fileParseList.get(l));
                    pagerItemFragment.mModelDataAdapter.addItem(fileName);
                }
            }

            pagerItemFragment.mModelDataAdapter.notifyDataSetChanged();
        }

        // Requires a ModelsLayoutManager whose init() has already set mViewPagerFilter.
        ViewPager viewPager = ((ModelsLayoutManager) this.mLayoutManager).mViewPagerFilter;
        viewPager.setAdapter(this.mPageAdapter);
    }

    /**
     * Checks whether the promocode has expired or not.
     * @return true when the promocode has expired, false when it has not expired.
     */
    public boolean hasPromocodeExpired() {
        // Starts as expired, so the result stays true when there is no promocode or when fetching
        // it throws.
        boolean hasExpired = true;

        try {
            ParseObject promocode = ParseUser.getCurrentUser().getParseObject("promocode");
            if (promocode != null) {
                promocode.fetchIfNeeded();

                int expireDays = promocode.getInt("expireDays");

                Calendar created = Calendar.getInstance();
                created.setTime(promocode.getCreatedAt());

                Calendar d = Calendar.getInstance();
                // Counts whole elapsed days, truncated. For example, 36 hours after creation gives
                // 1.
                int days = (int) (   (d.getTimeInMillis() - created.getTimeInMillis()) / (1000 * 60 * 60 * 24));

                // An expireDays of 0 never expires. With expireDays 30, day 30 is still valid and
                // day 31 is expired.
                hasExpired = !(days <= expireDays || expireDays == 0);
            }

        } catch (ParseException e) {

        }

        return hasExpired;
    }

    @Override
    public void load() {
        Resources res = this.mFragment.getResources();
        this.progressDialog = ProgressDialog.show(this.mFragment.getActivity(), "", res.getString(R.string.text_loading), true);

        ParseQuery<ParseObject> query = ParseQuery.getQuery(ModelsDataManager.MODULE_NAME);
        query.orderByAscending("name");
        query.include(ModelsDataManager.SUB_MODULE_NAME);
        query.include(ModelsDataManager.SUB_MODULE_NAME2);

        ParseUser user = ParseUser.getCurrentUser();

        if (user != null) {
            ParseObject promocode = user.getParseObject("promocode");

            // The query returns every record only when a promocode exists and has not expired. In
            // all other cases it returns one record.
            if (promocode != null && !this.hasPromocodeExpired()) {

            } else {
                query.setLimit(1);
            }

        } else {
            query.setLimit(1);
        }

        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // If the query fails, the existing lists and pages are left untouched, and only
                // the dialog is dismissed.
                if (e == null) {
                    mDataAdapter = new ArrayAdapter<String>(mFragment.getActivity(),
                            R.layout.list_item_general,
                            R.id.list_item_text);

                    reset();
                    mListData = objects;

                    if (mListData != null) {

                        for (ParseObject item : mListData) {
                            if (item != null) {
                                String itemName = (String) item.get("name");

                                ParseObject poJurisdiction = (ParseObject) item.get("jurisdiction");

                                // Records without a jurisdiction are left out of both the list
                                // adapter and the pages.
                                if (poJurisdiction != null) {

                                    mDataAdapter.add(itemName);
                                    String jurisdictionName = (String) poJurisdiction.get("name");
                                    // Because the model name equals the jurisdiction name, each
                                    // page always has exactly one section.
                                    String modelName = jurisdictionName;
                                    addFilter(jurisdictionName, modelName, itemName, item);

                                }

                            }

                        }

                        loadFilterViewPager();

                    }

                }

                progressDialog.dismiss();
            }
        });

    }

    /**
     * Reloads on every resume, and reset() rebuilds the pages each time.
     */
    public void onResume() {
        this.load();
    }

}
