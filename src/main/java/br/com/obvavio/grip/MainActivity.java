/*
 * Entry screen that hosts the three section fragments in a ViewPager and an options menu with two
 * actions: one starts the system search, whose query goes to SearchActivity, and the other opens
 * the login screen. The fragments are created by SectionsPagerAdapter through the support fragment
 * manager.
 */
package br.com.obvavio.grip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.obvavio.grip.adapter.SectionsPagerAdapter;

/**
 * Launcher: the three sections in a pager, Android's search, and the way to the login.
 */
public class MainActivity extends ActionBarActivity {

    public SectionsPagerAdapter mSectionsPagerAdapter;
    public ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The support fragment manager is used because the section fragments are support
        // fragments; the tests look them up by tags of the form "android:switcher:<pager
        // id>:<position>", so the pager id and positions 0 to 2 matter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Starts Android's search dialog; the manifest routes the resulting ACTION_SEARCH
                // intent to SearchActivity, as BrowseTest checks.
                return onSearchRequested();
            case R.id.action_login:
                // MainActivity is not finished here, so pressing back from the login screen
                // returns to the sections.
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
