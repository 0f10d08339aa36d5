/*
 * Passes each SDK result string on to Unity unchanged through UnitySendMessage, which calls the
 * named method on the named GameObject. The callback names here must match the receiving script's
 * method names exactly.
 */
package com.pritatix.unity;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;

/**
 * The game's result listener: each SDK result goes to the Unity GameObject "PritatixSdk", one
 * receiving method per callback.
 */
public class PritatixCallback implements IPritaTixCallback {

    /**
     * If the scene has no GameObject with this name, the results are not delivered, so a rename on
     * either side loses every callback.
     */
    private static final String GAME_OBJECT = "PritatixSdk";

    @Override
    public void loginCallBack(String result) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "LoginCallBack", result);
    }

    @Override
    public void payCallBack(String result) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "PayCallBack", result);
    }

    @Override
    public void loginOutCallBack(String result) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "LogoutCallBack", result);
    }

    @Override
    public void quitCallBack(String result) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "QuitCallBack", result);
    }
}
