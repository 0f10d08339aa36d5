// Stand-in for Google Play services' GoogleSignInAccount (not the real library).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mId;
    private final String mEmail;
    private final String mIdToken;
    private final String mDisplayName;

    /**
     * The real GoogleSignInAccount has no public constructor; accounts come from sign-in results.
     */
    public GoogleSignInAccount(String id, String email, String idToken, String displayName) {
        mId = id;
        mEmail = email;
        mIdToken = idToken;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
