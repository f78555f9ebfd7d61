/*
 * First section: builds the jurisdictions layout and data managers from the inflated view, and
 * loads the list whenever the fragment resumes.
 */
package br.com.obvavio.grip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.interfaces.IFragment;
import br.com.obvavio.grip.manager.JurisdictionDataManager;
import br.com.obvavio.grip.manager.JurisdictionLayoutManager;

/**
 * Section 1: the jurisdictions, ordered by weight.
 */
public class SectionJurisdictionFragment extends Fragment implements IFragment {

    public JurisdictionLayoutManager mLayoutManager;
    public JurisdictionDataManager mDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jurisdiction, container, false);
        mLayoutManager = new JurisdictionLayoutManager(rootView, this);
        // init runs before the data manager is built, so the data manager finds the list view
        // already looked up.
        mLayoutManager.init();
        mDataManager = new JurisdictionDataManager(this, mLayoutManager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading is tied to resume, so it also runs again when the user returns to the tab.
        mDataManager.onResume();
    }
}
