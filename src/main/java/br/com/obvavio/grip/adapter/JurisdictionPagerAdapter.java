/*
 * Pager adapter that serves fragments built in advance by its owner rather than creating them: the
 * owner fills mViews with one PagerItemFragment per page and mFilterArray with the matching title.
 * getCount follows mViews, and the title of page i is entry i of mFilterArray.
 */
package br.com.obvavio.grip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.obvavio.grip.fragment.PagerItemFragment;

import java.util.ArrayList;

/**
 * Pages of the models section: one a jurisdiction, titled with its name. A reload makes a new
 * adapter, so the pages are not kept across adapters.
 */
public class JurisdictionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page titles: the jurisdiction names.
     */
    public ArrayList<String> mFilterArray = new ArrayList<String>();
    public ArrayList<String> mModelsArray = new ArrayList<String>();
    /**
     * The page fragments, returned as they are by getItem; the owner must fill them, and
     * mFilterArray in step with them, before the adapter goes into the pager.
     */
    public ArrayList<PagerItemFragment> mViews = new ArrayList<PagerItemFragment>();

    public JurisdictionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from mViews alone, so mFilterArray needs at least as many entries,
        // or getPageTitle throws IndexOutOfBoundsException.
        return mViews.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFilterArray.get(position);
    }
}
