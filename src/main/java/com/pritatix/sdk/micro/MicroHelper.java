/*
 * An eager singleton whose only method never opens anything: it logs the data and, when a callback
 * is given, answers it at once on the calling thread with BaseConstantUtil.START_PLUG_NULL.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Entry of the "MicroCommunity" start call. This build holds no micro-community service, so the
 * call answers START_PLUG_NULL (not supported), as start does for any other plug that is missing.
 */
public class MicroHelper {

    private static final MicroHelper INSTANCE = new MicroHelper();

    public static MicroHelper getInstance() {
        return INSTANCE;
    }

    public void microCommunity(Activity activity, String data, Callable callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "microCommunity not supported in this build: " + data);
        // A null callback is allowed; the call then only logs.
        if (callback != null) {
            callback.call(BaseConstantUtil.START_PLUG_NULL);
        }
    }
}
