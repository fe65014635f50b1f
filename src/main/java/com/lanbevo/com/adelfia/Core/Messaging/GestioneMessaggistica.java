/*
 * Receives Firebase Cloud Messaging messages and acts only on those that carry a notification
 * part. For those it pulls the optional bgcolor and textcolor entries from the data payload. It
 * then opens NotificaRicevutaActivity at once with the title, the body and both colors. Data-only
 * messages and refreshed tokens are just logged. The other helpers build a big-picture system
 * notification or download a bitmap over HTTP.
 */
package com.lanbevo.com.adelfia.Core.Messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.AlarmClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbevo.com.adelfia.MainActivity;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Notifiche.NotificaRicevutaActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class GestioneMessaggistica extends FirebaseMessagingService {

    Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d("APPCORE MESSAGGING", "From: " + remoteMessage.getFrom());

        // The data payload is only logged here; its color keys are read further down, inside the
        // notification branch.
        if (remoteMessage.getData().size() > 0) {
            Log.d("APPCORE MESSAGGING", "Message data payload: " + remoteMessage.getData());


        }
        if (remoteMessage.getNotification() != null) {
            String sTitle  = remoteMessage.getNotification().getTitle();
            // Both colors default to empty strings, and that is what the activity receives when
            // the payload omits them.
            String bgcolor = "";
            String textcolor = "";

            // Wrapping the data map in a JSONObject lets each key be scanned; only bgcolor and
            // textcolor are kept and any other key is skipped.
            JSONObject json = new JSONObject(remoteMessage.getData());
            Iterator<String> keys = json.keys();
            Log.d("APPDEBUG","QUANTI:"+keys.toString());

                while (keys.hasNext()){

                    String CurrentKey = keys.next();
                    Log.d("APPDEBUG DATA",CurrentKey);
                    // A failing getString is swallowed, which leaves that color at its empty
                    // default.
                    try {
                        if(CurrentKey.equals("bgcolor")){
                            bgcolor = json.getString(CurrentKey);
                        }else if(CurrentKey.equals("textcolor")){
                            textcolor = json.getString(CurrentKey);
                        }

                    }catch (Exception ex){

                    }

                }



            Log.d("APPCORE MESSAGGING", "Message Notification Body: " + remoteMessage.getNotification().getBody());


            Intent in = new Intent(this, NotificaRicevutaActivity.class);
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; without it
            // startActivity throws.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The body travels under AlarmClock.EXTRA_MESSAGE and the other values under literal
            // keys, so the receiving activity must read these exact keys.
            in.putExtra(AlarmClock.EXTRA_MESSAGE, remoteMessage.getNotification().getBody());
            in.putExtra("TITLE", sTitle);
            in.putExtra("TEXTCOLOR", textcolor);
            in.putExtra("BGCOLOR", bgcolor);
            startActivity(in);

        }

    }



    /**
     * Uses the url argument as the title text and the bitmap as both large icon and expanded
     * picture. Notification id 0 makes each call replace the previous one. A tap opens
     * MainActivity with CLEAR_TOP, which removes activities stacked above an existing
     * MainActivity.
     */
    private void sendNotification(String url, Bitmap b) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(b)
                .setSmallIcon(R.drawable.flag)
                .setContentTitle(url)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendNotification(String DATA, String BODY) {

        Intent i = new Intent(this, NotificaRicevutaActivity.class);

        startActivity(i);
    }

    /**
     * Blocking HTTP fetch. Any exception, such as a malformed URL or network access on the main
     * thread, yields null. decodeStream also returns null for bytes that are not an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {

        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void onNewToken(String token) {

        Log.v("APPCORE MSG:","Refreshed token: " + token);

    }


}
