/*
 * Plain stand-in for Google Maps' OnMapReadyCallback (play-services-maps), written for this app
 * from its callers: SupportMapFragment.getMapAsync hands the GoogleMap to it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
