/*
 * Keeps at most one login and one pay dialog in two static fields, and each show first closes the
 * dialog it replaces. Every public method wraps its work in a Runnable for runOnUi, so the fields
 * are touched only on the main thread and calls from one thread take effect in order. When open is
 * skipped, the field holds null and the later dismiss does nothing.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Two independent waiting dialogs: one for login (show / showTip / dismiss) and one for pay
 * (showPayTip / dismissPayTip). Each call may come from any thread; the dialog work is done on
 * the UI thread.
 */
public class ProgressUtil {

    /**
     * Null when no login dialog is up or the last open was skipped for a missing or finishing
     * activity.
     */
    private static ProgressDialog mLoginDialog;
    private static ProgressDialog mPayDialog;

    public static void show(Activity activity, String msg, DialogInterface.OnCancelListener cancelListener) {
        show(activity, null, msg, cancelListener);
    }

    public static void show(final Activity activity, final String title, final String msg,
                            final DialogInterface.OnCancelListener cancelListener) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Closing before reassigning stops a second show from leaving the earlier dialog
                // on screen with no reference left to dismiss it.
                close(mLoginDialog);
                mLoginDialog = open(activity, title, msg, true, cancelListener);
            }
        });
    }

    /**
     * A login wait that the player cannot cancel.
     */
    public static void showTip(final Activity activity, final String msg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                close(mLoginDialog);
                mLoginDialog = open(activity, null, msg, false, null);
            }
        });
    }

    public static void dismiss() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                close(mLoginDialog);
                mLoginDialog = null;
            }
        });
    }

    public static void showPayTip(final Activity activity, final String msg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                close(mPayDialog);
                mPayDialog = open(activity, null, msg, false, null);
            }
        });
    }

    public static void dismissPayTip() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                close(mPayDialog);
                mPayDialog = null;
            }
        });
    }

    private static ProgressDialog open(Activity activity, String title, String msg, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        // Showing on a missing or finishing activity is skipped, and null goes into the field
        // instead.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        // Even a cancelable dialog ignores outside touches, so only the back key can cancel it and
        // reach cancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private static void close(ProgressDialog dialog) {
        // isShowing() skips a dialog that is already closed, for example one the player cancelled
        // with back.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void runOnUi(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread; otherwise a
        // new Handler on the main looper posts the work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
