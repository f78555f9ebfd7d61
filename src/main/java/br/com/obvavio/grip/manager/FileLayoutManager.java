/*
 * Binds the file screen's text view and its print, favourite and share buttons, and forwards each
 * button's clicks to the activity's FileDataManager. It also owns the wait dialog that the data
 * manager opens and closes around its requests.
 */
package br.com.obvavio.grip.manager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.obvavio.grip.FileActivity;
import br.com.obvavio.grip.R;

public class FileLayoutManager {
    /**
     * Screen of use.
     */
    public FileActivity mActivity;
    /**
     * Object with wait dialog.
     */
    public Dialog mProgressDialog;
    /**
     * Object view to document.
     */
    public TextView mTextView;
    /**
     * Button for print file.
     */
    public ImageButton mBtnPrint;
    /**
     * Button for save favorite file.
     */
    public ImageButton mBtnFav;
    /**
     * Button for share file.
     */
    public ImageButton mBtnShare;

    /**
     * Constructor.
     *
     * @param activity Screen for use.
     */
    public FileLayoutManager(FileActivity activity) {
        // The views are looked up in the activity's content, so the activity's layout must already
        // be set when this object is built.
        mTextView = (TextView) activity.findViewById(R.id.text_view_data);
        mBtnPrint = (ImageButton) activity.findViewById(R.id.btn_print);
        mBtnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the mActivity field when the click happens. The field is
                // assigned at the end of this constructor, before any click can arrive.
                mActivity.mFileDataManager.print();
            }
        });
        mBtnFav = (ImageButton) activity.findViewById(R.id.btn_favorite);
        mBtnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.mFileDataManager.saveAsFavorite();
            }
        });
        mBtnShare = (ImageButton) activity.findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.mFileDataManager.share();
            }
        });

        mActivity = activity;
    }

    /**
     * Show the wait dialog.
     */
    public void show() {
        // Each call creates a new indeterminate dialog and overwrites the field, so only the
        // latest one can be closed by hide. Calls to show and hide therefore have to be paired.
        mProgressDialog = ProgressDialog.show(mActivity, "",
                mActivity.getResources().getString(R.string.text_loading), true);
    }

    /**
     * Hide the wait dialog.
     */
    public void hide() {
        // Calling this before any show fails, because the field is still null.
        mProgressDialog.dismiss();
    }
}
