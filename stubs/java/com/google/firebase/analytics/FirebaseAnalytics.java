// Stand-in for Firebase Analytics (not the real library): logEvent prints one line per event
// ("FirebaseAnalytics.logEvent <name> {key=value, ...}", keys sorted) and keeps that same text in
// EVENTS for the host example and the tests to read. Nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        text.append('}');
        System.out.println("FirebaseAnalytics.logEvent " + text);
        EVENTS.add(text.toString());
    }
}
