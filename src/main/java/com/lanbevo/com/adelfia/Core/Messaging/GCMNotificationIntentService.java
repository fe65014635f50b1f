/*
 * Background service that GcmBroadcastReceiver starts while holding a wake lock, and its handler
 * only releases that lock. The notification helper downloads an image from a URL. It then posts a
 * big-picture notification when the image decodes, or a text-only one with a contact action when
 * it does not. Both open MainActivity with the message and post id. Every notification is posted
 * under notifyID, so a new one replaces the one shown before.
 */
package com.lanbevo.com.adelfia.Core.Messaging;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanbevo.com.adelfia.MainActivity;
import com.lanbevo.com.adelfia.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {

    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;

    public GCMNotificationIntentService() {

        // IntentService uses this name for its worker thread, on which onHandleIntent runs one
        // intent at a time.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Releases the wake lock that GcmBroadcastReceiver took through startWakefulService;
        // without this call the device would stay awake after the intent is handled.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Blocking download on the calling thread. It returns null on an IOException, and
     * BitmapFactory also yields null for bytes that are not an image; sendNotification treats null
     * as no picture.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendNotification(String msg,String url,String postid) {
        Log.i("RICEVUTO",msg);
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.putExtra("msg", msg);
        mIntent.putExtra("postid", postid);
        // FLAG_ONE_SHOT lets the pending intent fire for a single tap, which delivers msg and
        // postid to MainActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager myNotification;
        Notification.Builder builder;
        myNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Bitmap bm = getBitmapFromURL(url);
        // A decoded image selects the expanded layout, with the image as both large icon and big
        // picture.
        if(bm!=null){

            builder = new Notification.Builder(this)
                    .setContentTitle("La Chiazza - Galatone in una App")
                    .setContentText(msg)
                    .setLargeIcon(bm)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bm)
                            .setSummaryText(msg))
                    .setSmallIcon(R.drawable.flag);

        }else{
            builder = new Notification.Builder(this)
                    .setContentTitle("La Chiazza - Galatone in una App")
                    .setContentText(msg)
                    .addAction(R.drawable.phone, "Contattaci", null)
                    .setSmallIcon(R.drawable.flag);

        }



        // Settings common to both branches are applied once here: tap target, default lights,
        // sound and vibration, and dismissal on tap.
        builder.setContentIntent(pi);
        builder.setDefaults(Notification.DEFAULT_LIGHTS| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setContentText(msg);
        builder.setAutoCancel(true);

        myNotification.notify(notifyID, builder.build());
    }


}
