/*
 * Runs the SDK's plug-in and config loading once per process, from Application.onCreate, which
 * Android calls before any activity is created.
 */
package com.pritatix.unity;

import android.app.Application;

import com.pritatix.sdk.PritatixSDK;

/**
 * Loads the properties, the local config and the plug-ins before AppActivity.onCreate reads them.
 */
public class PritatixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PritatixSDK.initPlugAndConfigOnApplication(this);
    }
}
