/*
 * Base for the per-section view holders: it keeps the root view and the fragment, and subclasses
 * find their views in init.
 */
package br.com.obvavio.grip.manager;

import android.view.View;
import android.widget.ListView;

import br.com.obvavio.grip.interfaces.IFragment;

/**
 * Views of a section, looked up in its layout by init().
 */
public abstract class AbstractLayoutManager {
    /**
     * Layout of the section.
     */
    public View mLayoutContainer;
    /**
     * Fragment for use.
     */
    public IFragment mFragment;
    /**
     * Object view to the data list.
     */
    public ListView mDataListView;

    /**
     * Constructor.
     *
     * @param layoutContainer View of use.
     * @param fragment        Fragment for use.
     */
    public AbstractLayoutManager(View layoutContainer, IFragment fragment) {
        // The constructor does not call init, so every caller must call init before reading
        // mDataListView.
        mLayoutContainer = layoutContainer;
        mFragment = fragment;
    }

    /**
     * Looks up the views of the layout.
     */
    public abstract void init();
}
