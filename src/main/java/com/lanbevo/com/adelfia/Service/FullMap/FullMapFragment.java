/*
 * Shows a Google map with the device's GPS position and markers for items of several service
 * categories fetched from a remote service. onCreateView wires five toggle buttons: switching one
 * on restyles it through setStatusBtt and calls loadData, which posts a request and hands the JSON
 * text to fillAdapter, which adds one marker per POSITION action and records it in markers.
 * Switching one off removes that category's markers again. GPS fixes flow into onLocationChanged,
 * which creates the user's marker on the first fix after the map is ready and moves it afterwards;
 * onResume and onPause start and stop those updates. The state shared across callbacks is mMap,
 * crtLoc, the markers list and each button's tag, which serves as its on/off flag.
 */
package com.lanbevo.com.adelfia.Service.FullMap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.lanbevo.com.adelfia.Service.Dettaglio.DetailActivity;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;

public class FullMapFragment extends Fragment implements LocationListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Null until onMapReady runs, so onLocationChanged checks it before touching the map.
     */
    private GoogleMap mMap;
    /**
     * Assigned in onCreateView; onResume and onPause rely on it, and both run after onCreateView
     * in the fragment lifecycle.
     */
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    /**
     * Request code passed to requestPermissions for the fine location prompt.
     */
    private final static int ACCESS_FINE_LOCATION = 1;
    /**
     * Appended in fillAdapter together with each marker it creates.
     */
    private List<ItemTimeline> items = new ArrayList<ItemTimeline>();
    /**
     * Markers for fetched items currently on the map. The user's own marker is never added here,
     * so setStatusBtt never sees its null tag.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    /**
     * Last GPS fix, read by the centre-on-me button; null until the first fix arrives.
     */
    private Location crtLoc;
    private static final int TYPESERVICE = 1;
    /**
     * The user's own position marker, created once on the first usable fix and moved on later
     * ones.
     */
    private Marker marker;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map enables onLocationChanged to draw; if styling fails the map still works
        // with the default look.
        mMap = googleMap;

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getContext(), R.raw.mapstyle_citygram));

            // setMapStyle returns false when the raw JSON cannot be parsed; the failure is only
            // logged.
            if (!success) {
                Log.e("GINGU", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("GINGU", "Can't find style. Error: ", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before the map is ready only update crtLoc, so the user's marker
        // appears on the first fix after onMapReady.
        if (mMap != null) {
            LatLng mio = new LatLng(location.getLatitude(), location.getLongitude());

            if (marker == null) {
                // The avatar resource must be a bitmap drawable for this cast; it is scaled to 130
                // by 130 pixels for the marker icon.
                Drawable dr = getResources().getDrawable(R.drawable.avatar);
                Bitmap b = ((BitmapDrawable) dr).getBitmap();
                Drawable bitmapdrawImg =
                        new BitmapDrawable(
                                getResources(),
                                Bitmap.createScaledBitmap(b, 130, 130, true));

                BitmapDescriptor icon = Utility.mem().getMarkerIconFromDrawable(bitmapdrawImg);

                marker = mMap.addMarker(new MarkerOptions().position(mio).title(Utility.mem().getLbl("SEIQUI")));
                marker.setIcon(icon);
                // The camera jumps to zoom 18 only when the marker is created, so later fixes do
                // not pull the view back while the user pans.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));

                // This listener is what opens details: the tapped marker's tag is the ItemTimeline
                // set in fillAdapter, passed as an extra, so ItemTimeline must be Serializable or
                // Parcelable.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        ItemTimeline tmp = (ItemTimeline) marker.getTag();
                        // The user's own marker has no item and opens nothing.
                        if (tmp == null) return;

                        Intent intent = new Intent(Utility.mem().ma, DetailActivity.class);
                        intent.putExtra(AlarmClock.EXTRA_MESSAGE, tmp);

                        startActivity(intent);
                    }
                });
            } else {
                // Later fixes only move the existing marker; the camera stays where the user left
                // it.
                marker.setPosition(mio);

            }


        }
        // Stored even when the map is not ready yet, so the centre button works as soon as any fix
        // exists.
        crtLoc = location;
    }


    public FullMapFragment() {
        // Required empty public constructor
    }

    public static FullMapFragment newInstance(String param1, String param2) {
        FullMapFragment fragment = new FullMapFragment();

        return fragment;
    }

    /**
     * Provider state changes are only logged; the update registration is left as it is.
     */
    @Override
    public void onProviderDisabled(String provider) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Updates run while the screen is shown. Resuming also starts them once the permission asked
     * in onCreateView is granted, since the permission prompt pauses the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and zero minimum distance mean every GPS fix is delivered to
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so GPS is not polled while the screen is hidden.
        locationManager.removeUpdates(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_full_map, container, false);

        final ConstraintLayout bttEventi = (ConstraintLayout) v.findViewById(R.id.constraintLayout);
        final ConstraintLayout bttPOI = (ConstraintLayout) v.findViewById(R.id.constraintLayout2);
        final ImageView ivPOI = (ImageView) v.findViewById(R.id.imgPOI);
        final TextView txtPOI = (TextView) v.findViewById(R.id.textPOI);
        // The layout text is used as a key into getLbl and replaced by the looked-up label; the
        // other buttons follow the same pattern.
        txtPOI.setText(Utility.mem().getLbl(txtPOI.getText().toString()));
        // POI and commercial area start selected, matching the initial loadData calls for services
        // 11 and 5 further down.
        setStatusBtt(R.id.constraintLayout2, v, txtPOI, ivPOI, true, "POI");


        final ConstraintLayout bttAreaComm = (ConstraintLayout) v.findViewById(R.id.constraintLayout3);
        final ImageView ivArea = (ImageView) v.findViewById(R.id.imgAREACOMM);
        final TextView txtArea = (TextView) v.findViewById(R.id.textAREACOMM);
        txtArea.setText(Utility.mem().getLbl(txtArea.getText().toString()));
        setStatusBtt(R.id.constraintLayout3, v, txtArea, ivArea, true, "AREACOMMERCIALE");


        // The events button gets no initial setStatusBtt call, so its tag starts null and it
        // counts as off.
        final ImageView ivEventi = (ImageView) v.findViewById(R.id.imgEventi);
        final TextView txtEventi = (TextView) v.findViewById(R.id.textEventi);
        txtEventi.setText(Utility.mem().getLbl(txtEventi.getText().toString()));

        final ConstraintLayout bttFarm = (ConstraintLayout) v.findViewById(R.id.constraintLayout5);
        final ImageView ivFarm = (ImageView) v.findViewById(R.id.imgFARMA);
        final TextView txtFarm = (TextView) v.findViewById(R.id.textFARMA);
        txtFarm.setText(Utility.mem().getLbl(txtFarm.getText().toString()));


        final ConstraintLayout bttAss = (ConstraintLayout) v.findViewById(R.id.constraintLayout4);
        final ImageView ivAss = (ImageView) v.findViewById(R.id.imgASS);
        final TextView txtAss = (TextView) v.findViewById(R.id.textASS);
        txtAss.setText(Utility.mem().getLbl(txtAss.getText().toString()));


        bttEventi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A null tag or Boolean false counts as off; setStatusBtt stores the boxed status,
                // so equals(false) compares two Booleans.
                if (bttEventi.getTag() == null || bttEventi.getTag().equals(false)) {

                    setStatusBtt(R.id.constraintLayout, v, txtEventi, ivEventi, true, "EVENTI");
                    // Service ids per button: 4 events, 11 POI, 5 commercial area, 2 pharmacies,
                    // 14 associations. The name passed to setStatusBtt must equal the fetched
                    // items' servicename, or switching off removes nothing.
                    loadData("4", "location");


                } else {
                    setStatusBtt(R.id.constraintLayout, v, txtEventi, ivEventi, false, "EVENTI");


                }


            }
        });


        bttPOI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bttPOI.getTag() == null || bttPOI.getTag().equals(false)) {

                    setStatusBtt(R.id.constraintLayout2, v, txtPOI, ivPOI, true, "POI");
                    loadData("11", "location");

                } else {
                    setStatusBtt(R.id.constraintLayout2, v, txtPOI, ivPOI, false, "POI");

                }

            }
        });


        bttAreaComm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bttAreaComm.getTag() == null || bttAreaComm.getTag().equals(false)) {
                    setStatusBtt(R.id.constraintLayout3, v, txtArea, ivArea, true, "AREACOMMERCIALE");
                    loadData("5", "location");


                } else {
                    setStatusBtt(R.id.constraintLayout3, v, txtArea, ivArea, false, "AREACOMMERCIALE");

                }

            }
        });

        bttFarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i("GINGU", bttFarm.getTag() + "");
                if (bttFarm.getTag() == null || bttFarm.getTag().equals(false)) {
                    setStatusBtt(R.id.constraintLayout5, v, txtFarm, ivFarm, true, "FARMACIATURNO");
                    loadData("2", "location");


                } else {
                    setStatusBtt(R.id.constraintLayout5, v, txtFarm, ivFarm, false, "FARMACIATURNO");

                }

            }
        });


        bttAss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bttAss.getTag() == null || bttAss.getTag().equals(false)) {
                    setStatusBtt(R.id.constraintLayout4, v, txtAss, ivAss, true, "ASSOCIAZIONI");
                    loadData("14", "location");


                } else {
                    setStatusBtt(R.id.constraintLayout4, v, txtAss, ivAss, false, "ASSOCIAZIONI");

                }

            }
        });


        // The map is a child fragment of this layout; getMapAsync later calls onMapReady on this
        // fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapPOI);
        mapFragment.getMapAsync(this);


        // The location service is taken from the activity held in Utility.mem().ma.
        locationManager = (LocationManager) Utility.mem().ma.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Utility.mem().ma,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    ACCESS_FINE_LOCATION);
        } else {
            // Permission already granted: updates start at once instead of waiting for the prompt.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);


        }

        // Initial markers for the two categories shown as selected above.
        loadData("11", "location");
        loadData("5", "location");

        ImageView imgCenterMappa = (ImageView) v.findViewById(R.id.imgCenterMappa);
        imgCenterMappa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres on the last GPS fix and keeps the current zoom; does nothing before
                // the first fix.
                if (crtLoc != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(crtLoc.getLatitude(), crtLoc.getLongitude()), mMap.getCameraPosition().zoom));

                }
            }
        });

        ImageView imgCenterLocation = (ImageView) v.findViewById(R.id.imgCenterLocation);
        imgCenterLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Recentres on the coordinates held as strings in Utility.mem() and keeps the
                // zoom; skipped when either string is empty.
                if (!Utility.mem().lat.equalsIgnoreCase("") && !Utility.mem().lon.equalsIgnoreCase("")) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(Utility.mem().lat), Double.parseDouble(Utility.mem().lon)), mMap.getCameraPosition().zoom));

                }

            }
        });


        return v;
    }

    /**
     * Each array element is loaded into an ItemTimeline, and every action of type POSITION yields
     * one marker, so an item with two such actions gets two markers and two entries in items. Any
     * exception stops the remaining elements, but markers already added stay on the map.
     */
    private void fillAdapter(String result) {
        try {

            JSONArray jsonarr = new JSONArray(result);
            for (int i = 0; i < jsonarr.length(); i++) {

                ItemTimeline item = new ItemTimeline();
                item.loadData(jsonarr, i);

                for (int k = 0; k < item.actions.size(); k++) {
                    if (item.actions.get(k).type.equals("POSITION")) {
                        Log.i("GINGU", "ECCOLO POSITION " + item.actions.get(k).title);
                        // Position data is "lat,lon": for example "45.1,9.2" gives latitude 45.1
                        // and longitude 9.2; anything after a second comma is ignored.
                        StringTokenizer st = new StringTokenizer(item.actions.get(k).data, ",");
                        Double lat = Double.parseDouble(st.nextToken());
                        Double lon = Double.parseDouble(st.nextToken());


                        // The location pin is scaled to 85 by 85 pixels and then coloured with the
                        // item's colour through fillColor.
                        Drawable dr = getResources().getDrawable(R.drawable.location);
                        Bitmap b = ((BitmapDrawable) dr).getBitmap();
                        Drawable bitmapdrawImg =
                                new BitmapDrawable(
                                        getResources(),
                                        Bitmap.createScaledBitmap(b, 85, 85, true));

                        BitmapDescriptor icon = Utility.mem().getMarkerIconFromDrawable(Utility.mem().fillColor(item.color, bitmapdrawImg));


                        MarkerOptions markerEvento = new MarkerOptions()
                                .position(new LatLng(lat, lon))
                                .title(item.actions.get(k).title)
                                .icon(icon);

                        // The snippet is shown under the title in the info window that leads to
                        // the detail screen.
                        markerEvento.snippet(Utility.mem().getLbl("SCOPRIDIPIU"));

                        Marker tmpMarker = mMap.addMarker(markerEvento);
                        // The tag ties the marker to its item, for the info window listener and
                        // for the servicename filter in setStatusBtt.
                        tmpMarker.setTag(item);
                        items.add(item);
                        markers.add(tmpMarker);


                    }
                }


            }
        } catch (Exception e) {
            Log.i("ERRORE JsonARRAY", e.getMessage());
        }
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.i("GINGU", "CIAOO");
    }


    /**
     * Requests up to 100 resources of one service for the current location and language; ts is the
     * current Unix time in seconds.
     */
    private void loadData(String idservice, String start) {

        // Without connectivity a message is shown, but the request is still sent.
        if (!Utility.hasConnectivity(Utility.mem().ma, true)) {
            Utility.mem().showMSG(Utility.mem().getLbl("TITLENOCONN"), Utility.mem().getLbl("DESCRNOCONN"));

        }
        // The client listens on the standard HTTP and HTTPS ports, 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        RequestParams params = new RequestParams();
        params.add("action", "getResourceList");
        params.add("IDLocation", Utility.mem().location);
        params.add("IDLang", Utility.mem().lang);
        params.add("IDService", idservice);
        params.add("searchQuery", "");
        params.add("start", "0");
        params.add("limit", "100");
        params.add("ts", (System.currentTimeMillis() / 1000) + "");


        // The response arrives asynchronously; only a success reaches fillAdapter, and a failure
        // is just logged, leaving the button selected without markers.
        client.post(Utility.mem().urlService, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {

                Log.i("GINGU", "RESULT:" + result + Utility.mem().urlService);
                fillAdapter(result);


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GINGU", "ERROR");
            }
        });


    }


    /**
     * Styles one toggle button as selected (white icon and text) or not (grey) and stores the
     * status in its tag for the next click. It never fetches data; the click handlers call
     * loadData themselves.
     */
    private void setStatusBtt(int id, View v, TextView txt, ImageView iv, boolean status, String nomeService) {
        ConstraintLayout btt = (ConstraintLayout) v.findViewById(id);
        if (status) {
            btt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.layout_bg_selected));
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(Color.WHITE));
            txt.setTextColor(Color.WHITE);


        } else {
            btt.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.layout_bg));
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(Color.DKGRAY));
            txt.setTextColor(Color.GRAY);

            // The iterator's remove keeps markers in step with the map; removing from the list
            // inside a for-each loop would throw ConcurrentModificationException.
            for (Iterator<Marker> it = markers.iterator(); it.hasNext(); ) {
                Marker m = it.next();
                ItemTimeline tmp = (ItemTimeline) m.getTag();
                // Every tracked marker's item must have a non-null servicename, since equals is
                // called on it.
                if (tmp.servicename.equals(nomeService)) {
                    m.remove();
                    it.remove();
                }
            }

        }

        btt.setTag(status);
    }


}
