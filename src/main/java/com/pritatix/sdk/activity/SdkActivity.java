/*
 * Shows one web page in a full-screen WebView built in onCreate, with JavaScript and DOM storage
 * enabled and, optionally, a script object built by reflection. Back walks the page history before
 * closing the activity, and onDestroy releases the WebView.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Web page of the SDK: loads the "url" extra and gives the page the JS object named in
 * "objectName" (built with this activity) under the name BaseConstantUtil.JS_OBJECT.
 */
public class SdkActivity extends Activity {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links stay inside this page instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());

        String objectName = getIntent().getStringExtra("objectName");
        if (!TextUtils.isEmpty(objectName)) {
            try {
                // The class needs a public constructor taking an Activity; any failure is logged
                // and the page still loads, only without the object.
                Object jsObject = Class.forName(objectName).getConstructor(Activity.class).newInstance(this);
                // Added before loadUrl so the first page already sees the object.
                mWebView.addJavascriptInterface(jsObject, BaseConstantUtil.JS_OBJECT);
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "SdkActivity: no JS object " + objectName, e);
            }
        }
        String url = getIntent().getStringExtra("url");
        // With no url the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView this activity owns before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
