/*
 * Measures, lays out and paints the bar's row. onMeasure scales the row height from the given
 * width and stores it in barHeight_, and onLayout and onDraw then use that value to place the
 * children and to paint the dark row. While setTongari is on, onDraw also paints the triangle in
 * the bottom padding. onMeasure must run before layout and drawing, because barHeight_ holds the
 * unscaled BAR_HEIGHT until then. Children are told apart by id: the title gets the space between
 * two square button slots, the close button gets the right slot and every other child gets the
 * left slot.
 */
package com.dorritor.global.common.navigation_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;

/**
 * The navigation bar: the left (menu) button, the title and the right (close) button in one row
 * whose height is 88 units of a 640-unit wide screen. Below the row lies the bottom padding, where
 * the "tongari" (a small triangle under the left button) is drawn while the side menu is open.
 */
public class NavigationBarView extends ViewGroup {

    /**
     * BAR_HEIGHT is given in units of this width, so the row height in pixels is BAR_HEIGHT *
     * width / BASE_WIDTH.
     */
    private static final float BASE_WIDTH = 640.0f;
    private static final int BAR_HEIGHT = 88;

    private final Paint barPaint_ = new Paint();
    /**
     * Anti-aliased because the triangle has diagonal edges; the row is a plain axis-aligned
     * rectangle and uses barPaint_ without it.
     */
    private final Paint tongariPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset before each build, so onDraw allocates no path.
     */
    private final Path tongariPath_ = new Path();

    private boolean tongari_ = false;
    /**
     * Row height in pixels; it holds the unscaled BAR_HEIGHT only until the first onMeasure
     * replaces it with the scaled value.
     */
    private int barHeight_ = BAR_HEIGHT;

    public NavigationBarView(Context context) {
        super(context);
        init();
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw by default, and without this call neither the row nor the
        // triangle would be painted.
        setWillNotDraw(false);
        barPaint_.setColor(Color.rgb(0x33, 0x33, 0x33));
        tongariPaint_.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
    }

    /**
     * @return the height of the bar's row in pixels, without the bottom padding.
     */
    public int getBarHeight() {
        return barHeight_;
    }

    /**
     * Shows or hides the triangle that ties the open side menu to the left button.
     */
    public void setTongari(boolean tongari) {
        // Redraws only when the value changes, so repeated calls with the same value cost nothing.
        if (tongari_ != tongari) {
            tongari_ = tongari;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The multiplication is done in int and the division in float before truncation; for
        // example, w = 1080 gives 88 * 1080 / 640 = 148.5, which becomes 148 px.
        barHeight_ = (int) (BAR_HEIGHT * w / BASE_WIDTH);
        int buttonSpec = MeasureSpec.makeMeasureSpec(barHeight_, MeasureSpec.EXACTLY);
        // The title gets the width left between the two square slots, for example 1080 - 2 * 148 =
        // 784; the value is clamped to 0 when the view is narrower than two slots.
        int titleSpec = MeasureSpec.makeMeasureSpec(Math.max(0, w - 2 * barHeight_), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child is exactly one row high, and non-title children are square, barHeight_
            // wide.
            child.measure(child.getId() == R.id.navigation_bar_title ? titleSpec : buttonSpec, buttonSpec);
        }
        // The bottom padding is added below the row to give the triangle room; with zero padding
        // onDraw paints no triangle.
        setMeasuredDimension(w, barHeight_ + getPaddingBottom());
    }

    /**
     * The menu button sits at the left end, the close button at the right end and the title
     * between them; other children take the left end.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left;
            if (child.getId() == R.id.navigation_bar_title) {
                left = barHeight_;
            } else if (child.getId() == R.id.navigation_bar_icon_close) {
                left = w - barHeight_;
            } else {
                left = 0;
            }
            // Children sit at the top, so the padding strip holds no child; the title measured at
            // 784 spans 148 to 932, which is w - 148, ending where the close slot begins.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the row is filled; the padding strip stays unpainted except for the triangle.
        canvas.drawRect(0, 0, getWidth(), barHeight_, barPaint_);
        if (tongari_ && getPaddingBottom() > 0) {
            // The tip sits under the centre of the left button slot, which is barHeight_ wide and
            // starts at x = 0.
            float center = barHeight_ / 2f;
            // Half the base equals the padding height, so the sides slope at 45 degrees; with a
            // 148 px row and 12 px padding, the base runs from x 62 to 86 at y 160 and the tip is
            // at (74, 148).
            float half = getPaddingBottom();
            tongariPath_.reset();
            tongariPath_.moveTo(center - half, getHeight());
            tongariPath_.lineTo(center, barHeight_);
            tongariPath_.lineTo(center + half, getHeight());
            tongariPath_.close();
            canvas.drawPath(tongariPath_, tongariPaint_);
        }
    }
}
