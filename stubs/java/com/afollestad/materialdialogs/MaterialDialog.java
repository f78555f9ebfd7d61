/*
 * Stand-in for the material-dialogs library, which no registry here serves: a real dialog over
 * android.app.AlertDialog, with a title, a text and up to two buttons.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Extends AlertDialog here, which lets callers cast it as one; the library's MaterialDialog is not
 * an AlertDialog.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(final Builder builder) {
        super(builder.mContext);
        setTitle(builder.mTitle);
        setMessage(builder.mContent);
        if (builder.mPositiveText != null) {
            setButton(BUTTON_POSITIVE, builder.mPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.mOnPositive != null) {
                        builder.mOnPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }
        if (builder.mNegativeText != null) {
            // The negative button only dismisses here, with no callback, while the library's
            // Builder also takes an onNegative callback.
            setButton(BUTTON_NEGATIVE, builder.mNegativeText, (DialogInterface.OnClickListener) null);
        }
    }

    public static class Builder {

        protected final Context mContext;
        protected CharSequence mTitle;
        protected CharSequence mContent;
        protected CharSequence mPositiveText;
        protected CharSequence mNegativeText;
        protected SingleButtonCallback mOnPositive;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            mTitle = mContext.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            mContent = mContext.getText(contentRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            mPositiveText = mContext.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            mNegativeText = mContext.getText(textRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            mOnPositive = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
