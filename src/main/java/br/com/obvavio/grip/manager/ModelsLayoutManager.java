/*
 * Finds the pager views in the models layout, styles the tab strip with the app's blue, and keeps
 * the ViewPager that ModelsDataManager later fills with jurisdiction pages.
 */
package br.com.obvavio.grip.manager;

import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.fragment.SectionModelsFragment;

public class ModelsLayoutManager
        extends AbstractLayoutManager {

    public ViewPager mViewPagerFilter;

    public ModelsLayoutManager(View layoutContainer, SectionModelsFragment fragment) {
        super(layoutContainer, fragment);
    }

    @Override
    public void init() {
        PagerTabStrip pagerTabStrip = (PagerTabStrip) this.mLayoutContainer.findViewById(R.id.pager_header);
        pagerTabStrip.setDrawFullUnderline(true);

        pagerTabStrip.setTabIndicatorColor(this.mLayoutContainer.getResources().getColor(R.color.blue_grip));
        this.mViewPagerFilter = (ViewPager) this.mLayoutContainer.findViewById(R.id.view_pager_filter);
    }

}
