package com.dorritor.global.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Placeholder pattern of the chirashi tile until its picture has loaded: a plum-red ground with a
 * grid of pale blossoms (a ring of five dots around a centre), scaled to the bounds.
 */
public class UmekusaDrawable extends Drawable {

    private static final int GROUND_COLOR = 0xffb71c1c;
    private static final int BLOSSOM_COLOR = 0x66ffffff;
    /** Blossoms per row. */
    private static final int COLUMNS = 4;

    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UmekusaDrawable() {
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        paint_.setColor(GROUND_COLOR);
        canvas.drawRect(b, paint_);
        if (b.width() <= 0 || b.height() <= 0) {
            return;
        }
        final float cell = (float) b.width() / COLUMNS;
        final float petal = cell * 0.12f;
        final float ring = cell * 0.2f;
        paint_.setColor(BLOSSOM_COLOR);
        int row = 0;
        for (float y = b.top + cell / 2; y - cell / 2 < b.bottom; y += cell, row++) {
            // every other row is shifted by half a cell
            final float shift = (row % 2 == 0) ? 0 : cell / 2;
            for (float x = b.left + cell / 2 - shift; x - cell / 2 < b.right; x += cell) {
                canvas.drawCircle(x, y, petal, paint_);
                for (int i = 0; i < 5; i++) {
                    final double a = Math.PI * 2 * i / 5 - Math.PI / 2;
                    canvas.drawCircle(x + (float) (ring * Math.cos(a)), y + (float) (ring * Math.sin(a)), petal, paint_);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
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
