/*
 * Handles Firebase Cloud Messaging callbacks for the app. Every incoming message is logged, and a
 * message that carries a notification payload is turned into a system notification that reopens
 * the app's launch activity when tapped. A refreshed token is logged and passed to
 * sendRegistrationToServer. All notification building runs inside one try block, so a failure at
 * any step only logs an error and shows nothing.
 */
package com.pritatix.sdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ResUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BaseUtil.logDebugMsg(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            BaseUtil.logDebugMsg(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            BaseUtil.logDebugMsg(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            BaseUtil.logDebugMsg(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            BaseUtil.logDebugMsg(TAG, "Message Notification ImageUrl: " + remoteMessage.getNotification().getImageUrl());

            // Only the notification part is displayed; the data payload is logged above but never
            // shown.
            sendNotification(remoteMessage.getNotification());
        }
    }

    @Override
    public void onNewToken(String token) {
        BaseUtil.logDebugMsg(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        BaseUtil.logDebugMsg(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(RemoteMessage.Notification notification) {
        try {

            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // the addFlags call then throws, the catch below logs it and no notification appears.
            Intent intent = getPackageManager().
                    getLaunchIntentForPackage(getApplicationContext().getPackageName());
            // Used together, these two flags reuse an existing instance of the launch activity and
            // clear whatever is above it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets this intent be sent only once; FLAG_IMMUTABLE is required from
            // targetSdk 31.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // The channel id is looked up by resource name at run time, so the host app must
            // define this string; the same id names both the builder's channel and the channel
            // created below.
            String channelId = getString(ResUtil.getResId(getApplicationContext(),"string","default_notification_channel_id"));
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setLargeIcon(ApkUtil.getBitmap(getApplicationContext()))
                            .setSmallIcon(ResUtil.getResId(getApplicationContext(),"drawable","lt_ic_stat_notification"))
                            .setContentTitle(notification.getTitle())
                            .setContentText(notification.getBody())
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset the settings the user
                // changed, so repeating this for every message does not undo them.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The id is fixed, so each new notification replaces the one already shown instead of
            // adding another.
            notificationManager.notify(291 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(TAG, "Show notification failed: " +e.getMessage());
        }
    }
}
