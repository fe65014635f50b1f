package com.lanbevo.com.adelfia.Service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;
import com.lanbevo.com.adelfia.Core.CityGram;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;
import com.lanbevo.com.adelfia.Service.Notifiche.TopicActivity;

import java.util.StringTokenizer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Opens the camera scanner and routes a decoded QR code either to a topic or to a resource detail
 * screen.
 */
public class SimpleScannerActivity  extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handler and camera are bound in onResume and released in onPause, so the camera is held
        // only while the screen is visible.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("GINGU", rawResult.getText()); // Prints scan results
        Log.v("GINGU", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)

        try {
            // The code follows the first "v=". Example: "x?v=topic_a_42" yields "topic_a_42".
            // Splitting on "_" then gives action "topic", an ignored middle token and id "42". A
            // text without "v=" or with too few tokens throws, which the catch turns into a toast.
            String print = rawResult.getText().split("v=", 2)[1];
            StringTokenizer st = new StringTokenizer(print, "_");
            String action = st.nextToken();
            print = st.nextToken();
            String id = st.nextToken();
            if (action.equals("topic")) {
                // Subscribing requires a logged-in user with a non-empty token.
                if (Utility.mem().getUserLogged()==null || Utility.mem().getUserLogged().token.equals("")) {
                    Utility.mem().showError(Utility.mem().getLbl("ISCRIVITIALTOPICPER"));
                    finish();
                    return;
                } else {
                    CityGram citygram = new CityGram();
                    Topic selectedTopic = new Topic();
                    selectedTopic.id = id;
                    // The subscription call is made before the topic screen opens.
                    citygram.subscribeSwitchTopic(selectedTopic, true);

                    Intent intent = new Intent(Utility.mem().ma, TopicActivity.class);
                    intent.putExtra(AlarmClock.EXTRA_MESSAGE, selectedTopic);
                    startActivity(intent);
                    finish();
                }

            } else if (action.equals("res")) {
                ItemTimeline it = new ItemTimeline();
                it.id = id;

                Intent intent = new Intent(Utility.mem().ma, DetailActivity.class);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, it);
                Utility.mem().ma.startActivity(intent);
                finish();
            }
        } catch(Exception e) {
            Toast.makeText(this, "QR Code non riconosciuto", Toast.LENGTH_SHORT).show();
        }

        // Resume scanning
        mScannerView.resumeCameraPreview(this);
    }
}
