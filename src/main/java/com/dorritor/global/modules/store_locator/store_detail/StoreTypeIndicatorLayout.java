/*
 * Packs a store's type labels into rounded boxes, left to right, and starts a new line whenever
 * the next box would pass the right edge of the row. setItems, setHorizontalPadding and resetSize
 * each recompute the boxes at once. setOffsetTop only shifts the drawing, so onDraw always reads
 * the boxes of the last layout. Boxes are stored relative to the top of the indicator. A caller
 * sizes its view from getHeight, then calls onDraw with the canvas.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.ArrayList;

/**
 * Lays out and draws a store's type labels as small boxes in lines, wrapping at the row width.
 * Sizes are in 640-unit base width scaled to the width given to resetSize. One line is 20 units
 * high; getHeight is the height of all lines (at least one).
 */
public class StoreTypeIndicatorLayout {

    private static final float BASE_WIDTH = 640.0f;
    private static final float LINE_HEIGHT = 20.0f;
    private static final float LINE_SPACING = 4.0f;
    private static final float ITEM_SPACING = 6.0f;
    private static final float ITEM_PADDING = 8.0f;
    private static final float TEXT_SIZE = 14.0f;

    private final TextPaint textPaint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<String> items_ = new ArrayList<String>();
    private final ArrayList<RectF> boxes_ = new ArrayList<RectF>();
    private float horizontalPadding_ = 0.0f;
    private float offsetTop_ = 0.0f;
    private float ratio_ = 0.5f;
    private int width_ = 0;
    /**
     * Example for getHeight: at width 960 the ratio is 1.5, and two lines give (2*20 + 1*4) * 1.5
     * = 66 pixels.
     */
    private int numLines_ = 1;

    public StoreTypeIndicatorLayout() {
        boxPaint_.setColor(0xff7f7f7f);
        textPaint_.setColor(0xffffffff);
    }

    public void setHorizontalPadding(float horizontalPadding) {
        horizontalPadding_ = horizontalPadding;
        layout();
    }

    public void setOffsetTop(float offsetTop) {
        offsetTop_ = offsetTop;
    }

    public void setItems(ArrayList<String> items) {
        items_.clear();
        items_.addAll(items);
        layout();
    }

    /**
     * Lays the labels out again for a row of this width.
     */
    public void resetSize(int width) {
        width_ = width;
        ratio_ = width / BASE_WIDTH;
        layout();
    }

    public int getNumLines() {
        return numLines_;
    }

    public float getHeight() {
        return (numLines_ * LINE_HEIGHT + (numLines_ - 1) * LINE_SPACING) * ratio_;
    }

    private void layout() {
        boxes_.clear();
        numLines_ = 1;
        textPaint_.setTextSize(TEXT_SIZE * ratio_);
        // Before resetSize, width_ is 0, so there is no right edge and every label stays on the
        // first line.
        float right = (width_ > 0) ? width_ - horizontalPadding_ : Float.MAX_VALUE;
        float x = horizontalPadding_;
        float y = 0.0f;
        for (String item : items_) {
            // Box width is the measured text plus padding on both sides: a label measuring 50
            // pixels at ratio 1 gets a 66-pixel box.
            float w = textPaint_.measureText(item) + 2 * ITEM_PADDING * ratio_;
            // The x > horizontalPadding_ test means the first box of a line never wraps. A label
            // wider than the row sits alone on its line and runs past the edge instead of
            // producing empty lines.
            if (x > horizontalPadding_ && x + w > right) {
                x = horizontalPadding_;
                y += (LINE_HEIGHT + LINE_SPACING) * ratio_;
                numLines_++;
            }
            boxes_.add(new RectF(x, y, x + w, y + LINE_HEIGHT * ratio_));
            x += w + ITEM_SPACING * ratio_;
        }
    }

    public void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = textPaint_.getFontMetrics();
        for (int i = 0; i < boxes_.size(); i++) {
            RectF box = boxes_.get(i);
            // A shifted copy is drawn so that the stored boxes keep their layout positions when
            // the offset changes.
            RectF r = new RectF(box.left, box.top + offsetTop_, box.right, box.bottom + offsetTop_);
            canvas.drawRoundRect(r, 3.0f * ratio_, 3.0f * ratio_, boxPaint_);
            // Ascent is negative and descent positive, so subtracting their mean from the box
            // centre puts the text's vertical middle on that centre.
            float baseline = r.centerY() - (fm.ascent + fm.descent) / 2.0f;
            // Index i is shared with items_ because layout adds exactly one box per item, in list
            // order.
            canvas.drawText(items_.get(i), r.left + ITEM_PADDING * ratio_, baseline, textPaint_);
        }
    }
}
