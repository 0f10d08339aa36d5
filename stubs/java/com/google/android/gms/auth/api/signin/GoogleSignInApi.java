// Stand-in for Google Play services' GoogleSignInApi (not the real library). No Google account is
// reached: the sign-in screen is the Intent getSignInIntent gives (action ACTION_SIGN_IN, extras
// "serverClientId" = the client id the ID token is asked for, "requestEmail" = boolean), which the
// code starts for a result. The result Intent the host delivers decides the outcome in
// getSignInResultFromIntent:
//   extras "id" (account id, required for success), "email", "idToken", "displayName" -> success;
//   no "id" -> failure with Status "statusCode" (int extra, default 12501 = sign-in cancelled);
//   no Intent at all -> null, as in the real library.
// signOut answers success on the main thread.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra("serverClientId", options.getServerClientId());
            intent.putExtra("requestEmail", options.isEmailRequested());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(null, new Status(data.getIntExtra("statusCode", SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"),
                data.getStringExtra("idToken"), data.getStringExtra("displayName"));
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Ignores the client and always answers success at once, while the real signOut clears the
        // account the app signed in with.
        return new PendingResult<>(new Status(0));
    }
}
