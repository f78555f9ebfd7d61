/*
 * Base for the per-section data managers: it keeps the fragment and layout manager passed in, and
 * holds the state that a load fills in, namely the Parse rows, the string adapter shown in the
 * list view and the progress dialog. Subclasses decide how load fetches the rows.
 */
package br.com.obvavio.grip.manager;

import android.app.ProgressDialog;
import android.widget.ArrayAdapter;

import br.com.obvavio.grip.interfaces.IFragment;

import com.parse.ParseObject;

import java.util.List;

/**
 * Data of a section: the rows loaded from Parse, the adapter that shows them, and the wait dialog.
 */
public abstract class AbstractDataManager {
    /**
     * Fragment of use.
     */
    public IFragment mFragment;
    /**
     * Object that load in view, data of module.
     */
    public AbstractLayoutManager mLayoutManager;
    /**
     * Rows in the same order as the adapter's entries, so a list position indexes both; click
     * handlers rely on that.
     */
    public List<ParseObject> mListData;
    public ArrayAdapter<String> mDataAdapter;
    /**
     * The tests wait for isShowing() to turn false as the sign that a load has finished, whether
     * it succeeded or failed.
     */
    public ProgressDialog progressDialog;
    /**
     * True when the last load read the local datastore.
     */
    public boolean offlineMode;

    /**
     * Constructor.
     *
     * @param fragment      Fragment of use.
     * @param layoutManager Object for load layout.
     */
    public AbstractDataManager(IFragment fragment, AbstractLayoutManager layoutManager) {
        // The constructor only stores references; nothing loads until load is called.
        mFragment = fragment;
        mLayoutManager = layoutManager;
    }

    /**
     * Function that load the data.
     */
    public abstract void load();
}
