/*
 * Shows an AlertDialog with a title, a message and optional cancel and OK buttons, kept across
 * configuration changes. Title and message come from the two-argument constructor and listeners
 * come from the setters. The setters must be called before the dialog is created, because
 * onCreateDialog reads them only then.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pritatix.sdk.util.ResUtil;

/**
 * 提示弹窗
 */
public class TipDialog extends DialogFragment {

    private String title;
    private String message;

    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancleListener;

    /**
     * Leaves title and message null, so the dialog shows neither.
     */
    public TipDialog(){
    }

    public TipDialog(String _title, String _msg) {
        message = _msg;
        title = _title;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so the recreated dialog has the same title,
        // message and listeners.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise be dismissed when its view goes with the old activity.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        // A button is added only for a listener that was set; with neither set, the dialog has no
        // buttons.
        if (cancleListener != null) {
            builder.setNegativeButton(ResUtil.getLocalString("lt_other_common_cancel"), cancleListener);
        }

        if (confirmListener != null) {
            builder.setPositiveButton(ResUtil.getLocalString("lt_other_common_ok"), confirmListener);
        }

        return builder.create();
    }

    /**
     * 取消回调
     *
     * @param listener
     */
    public void setOnCancleListener(DialogInterface.OnClickListener listener) {
        cancleListener = listener;
    }

    /**
     * 确认回调
     *
     * @param listener
     */
    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
