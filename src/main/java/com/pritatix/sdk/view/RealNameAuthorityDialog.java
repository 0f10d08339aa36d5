/*
 * Builds the form in code: two EditTexts in a vertical LinearLayout inside an AlertDialog that
 * back and outside touches cannot close. The submit button starts with a null listener and is
 * rewired in onStart, which removes AlertDialog's auto-dismiss so the dialog stays up. Callers may
 * close the dialog from any thread through dismissAllowingStateLoss, which posts to the main
 * thread and leaves a fragment that is no longer added alone.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritatix.sdk.util.ResUtil;

/**
 * Real-name form: name and ID card number. Submit hands both to the listener and leaves the
 * dialog open until the caller dismisses it (so a failed check can be retried); Cancel closes it.
 */
public class RealNameAuthorityDialog extends DialogFragment {

    private OnEventListener mEventListener;
    private EditText mNameText;
    private EditText mIdCardText;

    public static RealNameAuthorityDialog getInstance() {
        return new RealNameAuthorityDialog();
    }

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the dialog exists so DialogFragment applies it; after that only Cancel or a
        // dismiss call closes the form.
        setCancelable(false);
        mNameText = new EditText(getActivity());
        mNameText.setHint(ResUtil.getString(getActivity(), "lt_real_name_hint"));
        mIdCardText = new EditText(getActivity());
        mIdCardText.setHint(ResUtil.getString(getActivity(), "lt_id_card_hint"));
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(mNameText);
        form.addView(mIdCardText);
        return new AlertDialog.Builder(getActivity())
                .setTitle(ResUtil.getString(getActivity(), "lt_real_name_title"))
                .setView(form)
                .setPositiveButton(ResUtil.getString(getActivity(), "lt_submit_text"), null)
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

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // The button exists only once the dialog is shown, which super.onStart() has done; setting
        // the view's own listener replaces the handler that would dismiss the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = mNameText.getText().toString().trim();
                String idCard = mIdCardText.getText().toString().trim();
                // Both fields are trimmed first, so input of only whitespace counts as empty and
                // gets the toast instead of a submit.
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "lt_real_name_empty_msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mEventListener != null) {
                    // Values go out trimmed, with no format check of the ID number here.
                    mEventListener.onSubmit(realName, idCard);
                }
            }
        });
    }

    /**
     * The check runs on a worker thread, which closes the dialog from there.
     */
    @Override
    public void dismissAllowingStateLoss() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // By the time the post runs, the fragment may already be removed, e.g. after
                // Cancel, and the check then makes the call a no-op.
                if (getFragmentManager() != null) {
                    // The qualified super call reaches DialogFragment's version from inside the
                    // Runnable; calling the override instead would post again.
                    RealNameAuthorityDialog.super.dismissAllowingStateLoss();
                }
            }
        });
    }

    public interface OnEventListener {
        void onSubmit(String realName, String idCard);

        void onCancel();
    }
}
