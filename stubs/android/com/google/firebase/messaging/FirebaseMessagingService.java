/*
 * Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging),
 * written for this app from its callers. No server delivers anything: whoever starts the service
 * delivers. Started with action com.google.firebase.MESSAGING_EVENT, it calls onMessageReceived
 * with a RemoteMessage made from the intent's extras: "from" (sender), "gcm.notification.title",
 * "gcm.notification.body", and every other extra as a data key. Started with action
 * com.google.firebase.messaging.NEW_TOKEN, it calls onNewToken with the "token" extra. Both run
 * on the thread that starts the service (the main thread), then the service stops itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
