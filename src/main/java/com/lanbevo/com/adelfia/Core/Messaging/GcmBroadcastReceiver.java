package com.lanbevo.com.adelfia.Core.Messaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Routes incoming messages to GCMNotificationIntentService under a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Explicitly specify that GCMNotificationIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMNotificationIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            // abortBroadcast stops this ordered broadcast from reaching lower-priority receivers.
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }

}
