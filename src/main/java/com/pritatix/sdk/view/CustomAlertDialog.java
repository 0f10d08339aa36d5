/*
 * Wraps AlertDialog.Builder with chainable setters and keeps the last dialog create() returned,
 * which is the one dismiss() closes. dismiss() before create() does nothing, and a second create()
 * replaces the reference, so only the caller can close the earlier dialog. Showing is up to the
 * caller, on the dialog that create() returned.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A small alert builder that also keeps the dialog it built, so the builder can dismiss it.
 */
public class CustomAlertDialog {

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        mBuilder = new AlertDialog.Builder(activity);
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialog create() {
        mDialog = mBuilder.create();
        return mDialog;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
