/*
 * A confirmation dialog that the user cannot cancel, with its title, message and button labels
 * looked up by resource name through ResUtil. The host creates it with getInstance, sets a
 * listener, then shows it, and each button press is passed on to that listener. The listener is
 * held only in a field and is never put into the arguments bundle. A fragment the system recreates
 * therefore has no listener, and its buttons just close the dialog.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pritatix.sdk.util.ResUtil;

/**
 * Tells the player that real-name verification is required; OK or Cancel goes to the listener.
 */
public class RealNameTipsDialog extends DialogFragment {

    /**
     * Null until setEventListener is called; both click handlers check for null, so with no
     * listener a press only closes the dialog.
     */
    private OnEventListener mEventListener;

    /**
     * Plain factory with no arguments bundle; each call gives a new instance.
     */
    public static RealNameTipsDialog getInstance() {
        return new RealNameTipsDialog();
    }

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back key and outside touches cannot close it, so the user can leave only through one of
        // the two buttons.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(ResUtil.getString(getActivity(), "lt_real_name_title"))
                .setMessage(ResUtil.getString(getActivity(), "lt_real_name_tips_msg"))
                .setPositiveButton(ResUtil.getString(getActivity(), "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mEventListener != null) {
                            mEventListener.onSubmit();
                        }
                    }
                })
                .setNegativeButton(ResUtil.getString(getActivity(), "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mEventListener != null) {
                            mEventListener.onCancel();
                        }
                    }
                })
                .create();
    }

    public interface OnEventListener {
        void onCancel();

        void onSubmit();
    }
}
