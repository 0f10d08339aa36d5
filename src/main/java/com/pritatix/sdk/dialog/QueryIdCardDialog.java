/*
 * Shows the shared RealNameAuthorityDialog as a fragment and turns its submit or cancel event into
 * a JSON string for the caller's Callable. On submit this code dismisses the dialog before
 * answering; on cancel it only answers.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.RealNameAuthorityDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the player for the real name and ID card number and hands them to the game:
 * {"status":"1","realName":..,"idCard":..}, or {"status":"2"} when the player cancels.
 */
public class QueryIdCardDialog {

    private final Activity mActivity;

    public QueryIdCardDialog(Activity activity) {
        mActivity = activity;
    }

    public void showIdCardDialog(final Callable callback) {
        final RealNameAuthorityDialog dialog = RealNameAuthorityDialog.getInstance();
        dialog.setEventListener(new RealNameAuthorityDialog.OnEventListener() {
            @Override
            public void onSubmit(String realName, String idCard) {
                // Dismissed with state loss allowed, so this still works after the Activity has
                // saved its state.
                dialog.dismissAllowingStateLoss();
                callback.call(toJson("1", realName, idCard));
            }

            @Override
            public void onCancel() {
                // This code does not dismiss the dialog on cancel; it only reports status "2".
                callback.call(toJson("2", null, null));
            }
        });
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState, where a
        // plain commit would throw.
        mActivity.getFragmentManager().beginTransaction().add(dialog, "queryIdCardDialog").commitAllowingStateLoss();
    }

    private static String toJson(String status, String realName, String idCard) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            // JSONObject.put with a null value removes the key, so the cancel result is only
            // {"status":"2"}.
            json.put("realName", realName);
            json.put("idCard", idCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
