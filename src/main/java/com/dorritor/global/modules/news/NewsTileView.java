/*
 * Base view for news tiles: it draws the left square through the twin-tile base class and then
 * lets the subclass paint its texts over it, while the right square stays with the base class.
 */
package com.dorritor.global.modules.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorritor.global.tile.TilesBaseTwinView;

/**
 * A news tile: texts over the left square (drawn by the subclass in drawTextContents), the newest
 * news picture in the right square.
 */
public abstract class NewsTileView extends TilesBaseTwinView {

    public NewsTileView(Context context) {
        super(context);
    }

    public NewsTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void drawLeftRectContents(Canvas canvas, int color, Drawable bgDrawable) {
        // The square is drawn first, so the texts from drawTextContents end up on top of it rather
        // than hidden beneath it.
        super.drawLeftRectContents(canvas, color, bgDrawable);
        drawTextContents(canvas);
    }

    /**
     * Draws the texts over the left square, after the square itself.
     */
    protected abstract void drawTextContents(Canvas canvas);
}
