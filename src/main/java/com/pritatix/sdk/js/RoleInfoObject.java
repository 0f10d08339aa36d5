/*
 * Adds one JavaScript-callable getter to BaseObject that reads the host Activity's launch intent.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JS object of the role-info web page: also hands the page the role JSON given in the
 * "userInfo" extra (BaseService.showWebView).
 */
public class RoleInfoObject extends BaseObject {

    public RoleInfoObject(Activity activity) {
        super(activity);
    }

    @JavascriptInterface
    public String getUserInfo() {
        return mActivity.getIntent().getStringExtra("userInfo");
    }
}
