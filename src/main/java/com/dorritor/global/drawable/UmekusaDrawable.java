/*
 * Fills its whole bounds with one colour, passing the alpha and the colour filter on through a
 * single paint.
 */
package com.dorritor.global.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Placeholder of the chirashi tile until its picture has loaded: one plum-red fill.
 */
public class UmekusaDrawable extends Drawable {

    /**
     * ARGB value with full alpha.
     */
    private static final int GROUND_COLOR = 0xffb71c1c;

    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UmekusaDrawable() {
    }

    @Override
    public void draw(Canvas canvas) {
        paint_.setColor(GROUND_COLOR);
        // The bounds come from whoever hosts the drawable; empty bounds draw nothing.
        canvas.drawRect(getBounds(), paint_);
    }

    @Override
    public void setAlpha(int alpha) {
        // invalidateSelf asks the host callback to redraw with the updated paint.
        paint_.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint_.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
