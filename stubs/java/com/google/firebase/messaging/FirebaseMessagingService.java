// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not the real library): a plain
// Service whose onMessageReceived and onNewToken subclasses override. Nothing delivers messages by
// itself: a test or host calls onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
