/*
 * A bridge object exposed to page JavaScript; the page can call only the methods annotated with
 * @JavascriptInterface.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The JS object of SdkActivity's pages (window.jsObject): the page can close itself.
 */
public class BaseObject {

    protected final Activity mActivity;

    public BaseObject(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void close() {
        mActivity.finish();
    }
}
