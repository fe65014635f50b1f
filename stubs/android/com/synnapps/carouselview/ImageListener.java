package com.synnapps.carouselview;

import android.widget.ImageView;

/**
 * Stand-in for the carouselview library's page filler, written for this app from its callers (no
 * registry serves the library).
 */
public interface ImageListener {

    /** Fills the ImageView of the page at position, 0 to page count - 1. */
    void setImageForPosition(int position, ImageView imageView);
}
