// Stand-in for the Facebook SDK's LoginManager (not the real library). No Facebook account is
// reached: logInWithReadPermissions starts an Intent (action ACTION_LOGIN, extra "permissions" = the
// list asked for) for a result with request code CallbackManagerImpl.LOGIN (64206). The result
// Intent the host delivers, through CallbackManager.onActivityResult, decides the outcome:
//   extra "error" (a message) -> onError;
//   RESULT_OK with extras "token" and "userId" (and "name", optional) -> the current AccessToken and
//   Profile are set, then onSuccess; RESULT_OK without them -> onError;
//   anything else -> onCancel.
// logOut clears the current AccessToken and Profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    String token = data == null ? null : data.getStringExtra("token");
                    String userId = data == null ? null : data.getStringExtra("userId");
                    if (token == null || userId == null) {
                        callback.onError(new FacebookException("Login result carries no access token"));
                        return;
                    }
                    AccessToken accessToken = new AccessToken(token, userId);
                    AccessToken.setCurrentAccessToken(accessToken);
                    // Set before onSuccess, so getCurrentProfile is ready inside the callback,
                    // whereas the real SDK fetches the profile from the Graph API afterwards and
                    // it can still be null there.
                    Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("name")));
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        // The permissions only travel in the Intent; nothing records which were granted or
        // declined, unlike the real LoginResult.
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
