/*
 * Opens a map screen that, once the map is ready, places a single fixed marker at latitude -34,
 * longitude 151 and centres the camera on it.
 */
package com.lanbevo.com.adelfia.Service.POI;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbevo.com.adelfia.R;

public class POIMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; nothing else in the class reads it.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poimaps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapPOI);
        // The activity is its own callback, so onMapReady below receives the map.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        // newLatLng moves only the centre and keeps the current zoom, and moveCamera applies it
        // without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }
}
