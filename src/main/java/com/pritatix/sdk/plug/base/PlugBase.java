/*
 * The common base for plug-ins: a subclass must keep a public no-argument constructor for
 * reflective creation and do its setup in init, which gets an Activity as its Context.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * Base of every plug-in. PlugManager creates a plug-in by reflection through its public no-arg
 * constructor and later calls init once with the Activity.
 */
public abstract class PlugBase {

    /**
     * An exception thrown here makes PlugManager drop the plug-in for good.
     */
    public abstract void init(Context context);

    /**
     * The game's global notification listener. PlugManager hands it on once per plug-in after init.
     */
    public void setGlobalNotificationListener(Callable<Object> callback) {}
}
