/*
 * Shows a modal AlertDialog for a tip from the game and reports through the optional Callable how
 * it was closed. showTips first tries to read mData as JSON for a title and content; if parsing
 * fails, the whole text becomes the message and there is no title.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tip from the game: data is either plain text or JSON {"title", "content"}. OK answers "1",
 * closing it otherwise (back key) answers "0".
 */
public class ShowTipsDialog {

    private final Activity mActivity;
    private final String mData;
    private final Callable mCallback;

    public ShowTipsDialog(Activity activity, String data, Callable callback) {
        mActivity = activity;
        mData = data;
        mCallback = callback;
    }

    public void showTips() {
        String title = null;
        String content = mData;
        // Example: {"title":"Notice","content":"Hi"} gives the title Notice and the message Hi,
        // while the text Hi fails to parse and stays as the message.
        try {
            JSONObject json = new JSONObject(mData);
            // A JSON object without title gives a null title, and one without content gives an
            // empty message, not the raw text.
            title = json.optString("title", null);
            content = json.optString("content", "");
        } catch (JSONException e) {
            // plain text
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer("1");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answer("0");
                    }
                })
                .show();
    }

    /**
     * A null callback means the caller does not want the answer.
     */
    private void answer(String result) {
        if (mCallback != null) {
            mCallback.call(result);
        }
    }
}
