/*
 * Lets the user file one report for the category chosen in AngelActionAdapter, optionally tagged
 * with the current GPS position. onCreate reads the serialized AngelAction from the intent, fills
 * the form from its name and img, and hides the map. It then requests the map asynchronously and
 * starts GPS updates, or first asks for the location permission. onLocationChanged keeps crtLoc
 * current and, once onMapReady has stored mMap, places or moves a single marker. sendSegnalazione
 * checks the note, then posts the report with the category type, the texts and the user token. It
 * adds crtLoc's coordinates when chbLuogo is checked and a fix exists.
 */
package com.lanbevo.com.adelfia.Service.AngelArea;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.AngelAction;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;

import cz.msebera.android.httpclient.Header;

public class SimpleSegnalazione extends AppCompatActivity implements LocationListener, OnMapReadyCallback {

    /**
     * Request code sent with every location permission prompt and matched in
     * onRequestPermissionsResult.
     */
    private static final int ACCESS_FINE_LOCATION = 1;

    /**
     * The category received from AngelActionAdapter: its name picks the labels, img the icon, and
     * type the report type that is sent.
     */
    AngelAction aa;

    protected LocationManager locationManager;
    protected LocationListener locationListener;
    private GoogleMap mMap;
    /**
     * Created on the first fix after the map is ready and only moved afterwards, so at most one
     * marker exists.
     */
    private Marker marker;
    /**
     * Latest GPS fix, or null until one arrives; sendSegnalazione reads it.
     */
    private Location crtLoc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_segnalazione);

        Intent intent = getIntent();
        // The key is the same one AngelActionAdapter writes to. aa must be set before initCtrl and
        // the title, which read aa.name and aa.img.
        aa = (AngelAction) intent.getSerializableExtra(AlarmClock.EXTRA_MESSAGE);


        initCtrl();


        getSupportActionBar().setTitle(Utility.mem().getLbl(aa.name));

        // The map stays hidden until a position is requested
        View mapPOI = findViewById(R.id.mapPOI);
        ViewGroup.LayoutParams params=mapPOI.getLayoutParams();
        params.height =0;
        mapPOI.setLayoutParams(params);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapPOI);

        // onMapReady may run after location fixes have arrived; until it does, onLocationChanged
        // only stores crtLoc.
        mapFragment.getMapAsync(this);


        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
        } else {

            // Updates start here even while chbLuogo is unchecked, so a fix may already be in
            // crtLoc when the user checks it. A minimum time of 0 ms and a minimum distance of 0 m
            // deliver every GPS fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        }

    }

    /**
     * Answers both permission requests: updates start once the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result for this request code starts updates. A denial leaves crtLoc null,
        // so reports go out without coordinates.
        if (requestCode == ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity itself is the registered listener, so it is unregistered here to stop
        // location callbacks once it is destroyed.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for onLocationChanged; nothing is drawn on the map until the next fix.
        mMap = googleMap;

    }

    @Override
    public void onLocationChanged(Location location) {

        if (mMap != null) {

            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());


            if (marker == null) {

                marker = mMap.addMarker(new MarkerOptions()
                        .position(point)
                        .title(Utility.mem().getLbl("PUNTOSEGNALAZIONE")));
            } else {

                marker.setPosition(point);

            }

            // At zoom 18 the camera re-centres on every fix, so the view follows the device.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
        }

        // Stored even before the map is ready, so a send can use a fix gathered while the map was
        // hidden.
        crtLoc = location;
    }

    @Override
    public void onProviderDisabled(String provider) {

        // Provider changes are only logged; crtLoc keeps its last fix.
        Log.d("Latitude", "disable");

    }

    @Override
    public void onProviderEnabled(String provider) {

        Log.d("Latitude", "enable");

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        Log.d("Latitude", "status");

    }

    /**
     * enabled true collapses the map to height 0. false shows it at 400 pixels and starts location
     * updates. It is called with !checked, so checking chbLuogo shows the map. Unchecking only
     * hides the map; updates continue, but crtLoc is sent only while chbLuogo is checked.
     */
    private void catchPosition(boolean enabled) {

        View mapPOI = findViewById(R.id.mapPOI);
        ViewGroup.LayoutParams params = mapPOI.getLayoutParams();
        if (enabled) {
            params.height = 0;
        } else {

            params.height = 400;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION);
            } else {

                // Registering the same listener again replaces its earlier registration rather
                // than adding a second one.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

            }

        }
        mapPOI.setLayoutParams(params);
        mapPOI.requestLayout();
    }

    private void initCtrl() {

        CheckBox chbLuogo = (CheckBox) findViewById(R.id.chbLuogo);
        chbLuogo.setText(Utility.mem().getLbl("LUOGOEVENTO"));
        chbLuogo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton cb, boolean checked) {

                catchPosition(!checked);
            }
        });

        EditText edtIndirizzo = (EditText) findViewById(R.id.edtIndirizzo);
        edtIndirizzo.setHint(Utility.mem().getLbl("INDIRIZZO"));

        EditText edtNote = (EditText) findViewById(R.id.edtNote);
        edtNote.setHint(Utility.mem().getLbl("NOTE"));

        Button btn = (Button) findViewById(R.id.bttSendSegnalazione);
        btn.setText(Utility.mem().getLbl("INVIASEGNALAZIONE"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSegnalazione();
            }
        });

        TextView textView = (TextView) findViewById(R.id.txtNomeCategory);
        textView.setText(Utility.mem().getLbl(aa.name));

        TextView txtSub = (TextView) findViewById(R.id.txtSub);
        txtSub.setText(Utility.mem().getLbl(aa.name + "SUBTITLE"));

        ImageView imageView = (ImageView) findViewById(R.id.imgCategory2);
        // aa.img holds the resource id that AngelActionAdapter set when it drew this category's
        // row.
        imageView.setImageResource(aa.img);

    }

    private void sendSegnalazione() {

        // As in AngelHomeActivity, the no-connection message does not stop the rest of the send.
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {

            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));
        }

        EditText edtNote = (EditText) findViewById(R.id.edtNote);

        Log.i("GINGU", edtNote.getText().toString().trim());

        EditText edtIndirizzo = (EditText) findViewById(R.id.edtIndirizzo);

        // The note is checked after trimming, so text made only of whitespace counts as empty, but
        // the untrimmed text is what gets sent. The address is not checked and may be empty.
        if (edtNote.getText().toString().trim().equals("")) {

            new MaterialStyledDialog.Builder(Utility.mem().ma)
                    .setDescription(Utility.mem().getLbl("OPS"))
                    .setTitle(Utility.mem().getLbl("ERRORNOTESEGNALAZIONE"))
                    .setStyle(Style.HEADER_WITH_TITLE)
                    .setHeaderColor(R.color.colorPrimary)
                    .withDarkerOverlay(true)
                    .setNeutralText(Utility.mem().getLbl("CHIUDI"))
                    .show();
        } else {

            final Button btn = (Button) findViewById(R.id.bttSendSegnalazione);
            // The button stays disabled until the response, so the report cannot be sent twice
            // while one request is pending.
            btn.setEnabled(false);

            // Without a fix, or with chbLuogo unchecked, lat and lon are sent as empty strings.
            String lat = "";
            String lon = "";
            if (crtLoc != null && ((CheckBox) findViewById(R.id.chbLuogo)).isChecked()) {


                lat = crtLoc.getLatitude() + "";
                lon = crtLoc.getLongitude() + "";
            }

            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            params.add("action", "inviaSegnalazione");
            params.add("IDLang", Utility.mem().lang);
            params.add("IDLocation", Utility.mem().location);
            params.add("token", Utility.mem().getUserLogged().token);
            // aa.type was set to the category name by AngelActionAdapter, for example DISSESTO.
            params.add("tipoSegnalazione", aa.type);
            params.add("indirizzo", edtIndirizzo.getText().toString());
            params.add("note", edtNote.getText().toString());
            params.add("lat", lat);
            params.add("lon", lon);
            client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.i("GINGU", response);


                    try {

                        // Any 2xx response counts as success; the body is only logged and never
                        // parsed. Closing this dialog finishes the activity and returns to the
                        // previous screen.
                        new MaterialStyledDialog.Builder(SimpleSegnalazione.this)
                                .setDescription(Utility.mem().getLbl("FATTO"))
                                .setTitle(Utility.mem().getLbl("SEGNALAZIONEOK"))
                                .setStyle(Style.HEADER_WITH_TITLE)
                                .setHeaderColor(R.color.colorPrimary)
                                .withDarkerOverlay(true)
                                .setNeutralText(Utility.mem().getLbl("CHIUDI"))
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        finish();
                                    }
                                })
                                .show();

                        btn.setEnabled(true);

                    } catch (Exception e) {

                        Log.i("ERR angel", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                    Log.i("GINGU", "ERROR");
                    // Tells the user and lets the report be sent again.
                    Utility.mem().showError("DESCRNOCONN", SimpleSegnalazione.this);
                    btn.setEnabled(true);
                }

            });

            // Logged as soon as post returns; because the request is asynchronous, this runs
            // before either callback.
            Log.i("GINGU", "INVIO SEGNALAZIONE");
        }
    }
}
