// Stand-in for Firebase's com.google.firebase.FirebaseApp (not the real library): keeps the
// application context for the other Firebase stand-ins. A new Application (under Robolectric, one
// per test) gets a new default app. No Firebase project is reached.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // A different application context replaces the default app here; the real initializeApp
        // returns the default app already made.
        if (sDefault == null || sDefault.mContext != context.getApplicationContext()) {
            sDefault = new FirebaseApp(context.getApplicationContext());
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
