// Stand-in for the Facebook SDK's AccessToken (not the real library): a token and its user id. The
// current token is set by a successful login and cleared by LoginManager.logOut.
package com.facebook;

/**
 * Kept only in memory, while the real SDK also stores the current token across restarts.
 */
public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
