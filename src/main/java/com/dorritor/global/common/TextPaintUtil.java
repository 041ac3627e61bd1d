package com.dorritor.global.common;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * The base paint for text drawn by custom views: anti-aliased, at the display's density.
 */
public class TextPaintUtil {

    private static TextPaint basePaint_;

    private TextPaintUtil() {
    }

    public static void initialize(Context context) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = context.getResources().getDisplayMetrics().density;
        basePaint_ = paint;
    }

    /**
     * @return a new paint set up like the base paint.
     */
    public static TextPaint newTextPaint() {
        return new TextPaint(basePaint_);
    }
}
