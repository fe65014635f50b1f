/*
 * Plain stand-in for Google Maps' GoogleMap (play-services-maps), written for this app from its
 * callers. It draws no map: it keeps the camera (target and zoom, starting at 0,0 zoom 0) and
 * shows each marker as a row of SupportMapFragment's view, a TextView reading "title" or
 * "title\nsnippet" whose view tag is the Marker. Clicking a row fires the info-window click
 * listener with that Marker. animateCamera jumps like moveCamera.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout rows;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(LinearLayout rows) {
        this.rows = rows;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView row = new TextView(rows.getContext());
        final Marker marker = new Marker(options, row);
        row.setTag(marker);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        rows.addView(row);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        camera = CameraPosition.fromLatLngZoom(update.target, zoom);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * True when the style is a JSON array (the map style format), false when it does not parse.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
