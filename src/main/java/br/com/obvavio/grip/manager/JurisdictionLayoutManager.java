/*
 * Layout manager for the jurisdiction section: on init, it binds the jurisdiction list view from
 * the section's inflated layout.
 */
package br.com.obvavio.grip.manager;

import android.view.View;
import android.widget.ListView;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.fragment.SectionJurisdictionFragment;

public class JurisdictionLayoutManager extends AbstractLayoutManager {


    /**
     * Constructor.
     *
     * @param layout   View of use.
     * @param fragment Fragment for use.
     */
    public JurisdictionLayoutManager(View layout, SectionJurisdictionFragment fragment) {
        super(layout, fragment);
    }

    @Override
    public void init() {
        // This uses the same id as the JurisdictionDataManager constructor, so both look up the
        // same ListView.
        mDataListView = (ListView) mLayoutContainer.findViewById(R.id.list_view_jurisdiction);
    }
}
