/*
 * Plain stand-in for Google Maps' BitmapDescriptor (play-services-maps), written for this app
 * from its callers: it holds the bitmap or drawable resource id it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
