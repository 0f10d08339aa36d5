// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (not the real Unity player): a plain
// Activity with no player view, so that AppActivity can run under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
