/*
 * The base for tool plug-ins that PlugManager.getToolPlug hands out; start and eventReport only
 * log unless a subclass overrides them, and close does nothing.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * A plug-in the game opens by name. Every hook is a no-op by default; the callback may be null.
 */
public abstract class ToolPlug extends PlugBase {

    /**
     * The default never answers the callback, so an override must call it when the caller expects
     * a result.
     */
    public void start(Context context, Callable<Object> callback, String data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "ToolPlug start: " + getClass().getSimpleName());
    }

    public void eventReport(Context context, String eventName, String data, Callable<Object> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "ToolPlug eventReport: " + getClass().getSimpleName() + " " + eventName);
    }

    /**
     * A hook for releasing what start opened; empty by default.
     */
    public void close() {}
}
