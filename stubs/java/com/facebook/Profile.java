// Stand-in for the Facebook SDK's Profile (not the real library): the user's id and name. The
// current profile is set by a successful login and cleared by LoginManager.logOut.
package com.facebook;

import android.net.Uri;

/**
 * Kept only in memory, while the real SDK also caches the current profile across restarts.
 */
public final class Profile {

    private static Profile sCurrent;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + mId + "/picture?width=" + width + "&height=" + height);
    }
}
