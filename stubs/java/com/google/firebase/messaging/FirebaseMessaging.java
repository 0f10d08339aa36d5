// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not the real library): getToken answers
// a token per install, a random UUID made on first use and kept in the SharedPreferences file
// "com.google.firebase.messaging" under "token". Needs FirebaseApp.initializeApp first, as the
// real one does. No Firebase server is reached.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private final Context mContext;

    private FirebaseMessaging(Context context) {
        mContext = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences preferences = mContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        synchronized (FirebaseMessaging.class) {
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }
}
