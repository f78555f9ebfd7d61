/*
 * Second section: wires the models layout and data managers to the inflated view and reloads the
 * per-jurisdiction pages on each resume.
 */
package br.com.obvavio.grip.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.obvavio.grip.R;
import br.com.obvavio.grip.interfaces.IFragment;
import br.com.obvavio.grip.manager.ModelsDataManager;
import br.com.obvavio.grip.manager.ModelsLayoutManager;

/**
 * Section 2: the files, one page a jurisdiction.
 */
public class SectionModelsFragment extends Fragment implements IFragment {

    public ModelsLayoutManager mLayoutManager;
    public ModelsDataManager mDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_models, container, false);
        mLayoutManager = new ModelsLayoutManager(rootView, this);
        // Views are looked up before the data manager exists, because the data manager fills them.
        mLayoutManager.init();
        mDataManager = new ModelsDataManager(this, mLayoutManager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a fresh page adapter (BrowseTest checks that it differs from the
        // previous one), so pages are not duplicated when the user comes back.
        mDataManager.onResume();
    }
}
