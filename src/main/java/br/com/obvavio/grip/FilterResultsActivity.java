/*
 * Lists the files of one jurisdiction: the caller passes the title and the jurisdiction's object
 * id as intent extras, and the data manager loads the rows on every resume into the views that the
 * layout manager holds. The three accessors below give the class queried, the pointer field and
 * the id matched on it.
 */
package br.com.obvavio.grip;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import br.com.obvavio.grip.manager.FilterDataManager;
import br.com.obvavio.grip.manager.FilterLayoutManager;

/**
 * The files of one jurisdiction, chosen in the jurisdictions section.
 */
public class FilterResultsActivity extends ActionBarActivity {

    public static enum FILTER_TYPE {
        BY_JURISDICTION;
    }

    public FilterDataManager mFilterDataManager;
    public FilterLayoutManager mFilterLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_results);
        setTitle(getIntent().getStringExtra("screenTitle"));
        mFilterLayoutManager = new FilterLayoutManager(this);
        mFilterDataManager = new FilterDataManager(this, mFilterLayoutManager);
    }

    /**
     * Class name of the rows listed; together with getCurrentSubClass and getObjectId it describes
     * the filter "File rows whose jurisdiction is this object".
     */
    public String getCurrentClass() {
        return "File";
    }

    /**
     * The pointer field of File that is filtered on.
     */
    public String getCurrentSubClass() {
        return "jurisdiction";
    }

    public String getObjectId() {
        // Comes from the "objectId" extra that the jurisdictions tab puts in the intent
        // (BrowseTest checks it equals the tapped row's id); null when the extra is missing.
        return getIntent().getStringExtra("objectId");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on every resume, so a change made on another screen shows up when the user
        // comes back.
        mFilterDataManager.onResume();
    }
}
