/*
 * Supplies a view pager with three sections, creating a new fragment for each position and taking
 * the tab titles from one fixed array whose length also sets the page count.
 */
package br.com.obvavio.grip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.obvavio.grip.fragment.SectionFavoritesFragment;
import br.com.obvavio.grip.fragment.SectionJurisdictionFragment;
import br.com.obvavio.grip.fragment.SectionModelsFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match the cases in getItem: index 0 titles the first fragment, 1 the second
     * and 2 the favorites one.
     */
    private static final String[] SECTIONS_ARRAY = new String[] { "Competência", "Modelos", "Favoritos" };

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                // Section 1: Jurisdiction
                fragment = new SectionJurisdictionFragment();
               break;
            case 1:
                // Section 2: File
                fragment = new SectionModelsFragment();
                break;
            // Any position other than 0 or 1 lands here; with getCount returning 3, that is only
            // position 2.
            default:
                // Section 3: Favorites
                fragment = new SectionFavoritesFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return SECTIONS_ARRAY.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SECTIONS_ARRAY[position];
    }
}
