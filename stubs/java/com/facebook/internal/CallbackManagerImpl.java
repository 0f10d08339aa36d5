// Stand-in for the Facebook SDK's CallbackManagerImpl (not the real library). Each screen is an
// Intent started for a result with its own request code, as in the real SDK:
//   LOGIN 64206, SHARE 64207, GAME_REQUEST 64210, APP_INVITE 64213.
// onActivityResult hands a result to the callback registered for its request code and answers
// whether there was one.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN = 64206;
    public static final int SHARE = 64207;
    public static final int GAME_REQUEST = 64210;
    public static final int APP_INVITE = 64213;

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }
}
