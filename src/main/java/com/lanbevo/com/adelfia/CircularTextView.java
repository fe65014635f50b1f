package com.lanbevo.com.adelfia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * The unread-count badge of a top-stories bubble: a filled circle in the solid colour, with a
 * stroke of the given width, behind the centred text.
 */
public class CircularTextView extends TextView {

    private int strokeWidth = 0;
    private int solidColor = Color.RED;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        super(context);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    /**
     * color is parsed with Color.parseColor, so "#FF0000" gives red.
     */
    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(solidColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokeWidth, paint);
        if (strokeWidth > 0) {
            // The stroke takes the text colour, so it stands out from the fill.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokeWidth / 2f, paint);
        }
        super.draw(canvas);
    }
}
