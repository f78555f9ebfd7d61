/*
 * Shows one file: the layout manager owns the views, and the data manager fills them, reloading
 * every time the screen comes back to the front.
 */
package br.com.obvavio.grip;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import br.com.obvavio.grip.manager.FileDataManager;
import br.com.obvavio.grip.manager.FileLayoutManager;

/**
 * The text of a file, with its favourite, share and print buttons.
 */
public class FileActivity extends ActionBarActivity {

    public FileDataManager mFileDataManager;
    public FileLayoutManager mFileLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        setTitle(getIntent().getStringExtra("screenTitle"));
        // The layout manager is built first because the data manager takes it in its constructor
        // and fills its views.
        mFileLayoutManager = new FileLayoutManager(this);
        mFileDataManager = new FileDataManager(this, mFileLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading runs here and not in onCreate, so it runs again each time the user returns to
        // this screen.
        mFileDataManager.onResume();
    }
}
