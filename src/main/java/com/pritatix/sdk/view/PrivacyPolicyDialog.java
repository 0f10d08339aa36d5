/*
 * Builds a new WebView and AlertDialog on every show call and takes the page URL from
 * SdkConfigManager with kind 1 for privacy and 2 otherwise. mIsPrivacy forces the privacy page
 * whatever type is passed. mIsGate chooses between agree/refuse buttons on a non-cancelable dialog
 * and a single close button.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

/**
 * Shows the privacy policy (type 1) or the user agreement (type 3) in a web view. As a gate the
 * reader must agree or refuse: the callback gets "agree" or "cancel". Otherwise it only has a
 * close button.
 */
public class PrivacyPolicyDialog {

    private final Activity mActivity;
    private final boolean mIsGate;
    private final boolean mIsPrivacy;

    public PrivacyPolicyDialog(Activity activity, boolean isGate, boolean isPrivacy) {
        mActivity = activity;
        mIsGate = isGate;
        mIsPrivacy = isPrivacy;
    }

    public void show(int type, final Callable callback) {
        // e.g. type 3 with mIsPrivacy false loads kind 2 with the agreement title, while
        // mIsPrivacy true loads kind 1 for any type.
        boolean privacy = mIsPrivacy || type == 1;
        WebView webView = new WebView(mActivity);
        webView.loadUrl(SdkConfigManager.getInstanse().getPrivacyProtocolUrl(mActivity, privacy ? 1 : 2));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(ResUtil.getString(mActivity, privacy ? "lt_privacy_title" : "lt_agreement_title"))
                .setView(webView);
        if (mIsGate) {
            // Not cancelable, so back and outside touches cannot close the gate without a choice;
            // each button dismisses the dialog after its callback.
            builder.setCancelable(false)
                    .setPositiveButton(ResUtil.getString(mActivity, "lt_agree_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.call("agree");
                            }
                        }
                    })
                    .setNegativeButton(ResUtil.getString(mActivity, "lt_refuse_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.call("cancel");
                            }
                        }
                    });
        } else {
            // A null listener still closes the dialog and makes no callback.
            builder.setPositiveButton(ResUtil.getString(mActivity, "lt_close_text"), null);
        }
        builder.show();
    }
}
