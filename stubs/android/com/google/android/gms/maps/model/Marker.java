/*
 * Plain stand-in for Google Maps' Marker (play-services-maps), written for this app from its
 * callers. It keeps position, icon and tag; GoogleMap.addMarker makes it with the row that shows
 * it, which it fills with "title" or "title\nsnippet" and which remove() takes off the map.
 */
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {

    private final TextView row;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options, TextView row) {
        this.row = row;
        position = options.position;
        icon = options.icon;
        String title = options.title == null ? "" : options.title;
        row.setText(options.snippet == null ? title : title + "\n" + options.snippet);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) row.getParent();
        if (parent != null) {
            parent.removeView(row);
        }
    }
}
