// Stand-in for Unity's com.unity3d.player.UnityPlayer (not the real Unity player). UnitySendMessage
// prints one line per message ("UnitySendMessage <object>.<method>: <text>") and keeps each message
// as {object, method, text} in MESSAGES for the host example and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Unity's version hands the message to a method on a GameObject in the running player; this
     * one reaches no scene.
     */
    public static void UnitySendMessage(String obj, String method, String text) {
        System.out.println("UnitySendMessage " + obj + "." + method + ": " + text);
        MESSAGES.add(new String[]{obj, method, text});
    }

    /**
     * Returns the messages kept so far and forgets them.
     */
    public static List<String[]> takeMessages() {
        synchronized (MESSAGES) {
            List<String[]> copy = new ArrayList<>(MESSAGES);
            MESSAGES.clear();
            return copy;
        }
    }
}
