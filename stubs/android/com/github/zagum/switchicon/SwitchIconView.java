package com.github.zagum.switchicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Stand-in for the switchicon library's view, written for this app from its callers (no registry
 * serves the library). An ImageView (icon from android:src) that shows "on" as the icon at full
 * opacity and "off" as a grey silhouette at 30% opacity. With animate the opacity fades; the grey
 * filter changes at once.
 */
public class SwitchIconView extends AppCompatImageView {

    private static final float OFF_ALPHA = 0.3f;

    public SwitchIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconEnabled(boolean enabled, boolean animate) {
        if (enabled) {
            clearColorFilter();
        } else {
            setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        float alpha = enabled ? 1f : OFF_ALPHA;
        animate().cancel();
        if (animate) {
            animate().alpha(alpha).setDuration(150);
        } else {
            setAlpha(alpha);
        }
    }
}
