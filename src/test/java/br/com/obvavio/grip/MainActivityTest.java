/*
 * Builds MainActivity through its full lifecycle and checks that the pager adapter has exactly
 * three tabs, with these Portuguese titles in this order.
 */
package br.com.obvavio.grip;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithThreeTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        PagerAdapter tabs = activity.mViewPager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("Competência", tabs.getPageTitle(0));
        assertEquals("Modelos", tabs.getPageTitle(1));
        assertEquals("Favoritos", tabs.getPageTitle(2));
    }
}
