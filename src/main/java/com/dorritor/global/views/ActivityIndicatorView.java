/*
 * Draws a loading spinner of rotating spokes and drives its own frame loop. The tick runnable
 * advances step_, redraws and reposts itself through scheduleNext. Attaching, detaching and
 * setVisibility all call into that same gate, so the loop runs only while isAnimating() holds.
 * onDraw turns step_ into a fading trail of spokes.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning wheel of twelve spokes, shown while something loads. It turns only while it is
 * visible and attached to a window.
 */
public class ActivityIndicatorView extends View {

    private static final int SPOKES = 12;
    /**
     * Integer division gives 83 ms per frame, so one full turn of twelve steps takes about 996 ms.
     */
    private static final long FRAME_MILLIS = 1000 / SPOKES;

    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step_ = 0;
    private boolean attached_ = false;

    private final Runnable tick_ = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps step_ in 0..11, so it never overflows however long the wheel turns.
            step_ = (step_ + 1) % SPOKES;
            invalidate();
            scheduleNext();
        }
    };

    public ActivityIndicatorView(Context context) {
        super(context);
        init();
    }

    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint_.setColor(Color.GRAY);
        paint_.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isAnimating() {
        // Only this view's own visibility is checked; a hidden parent does not stop the loop.
        return attached_ && getVisibility() == VISIBLE;
    }

    private void scheduleNext() {
        // Removing any pending tick first keeps at most one tick queued, even when attach and
        // setVisibility both call this.
        removeCallbacks(tick_);
        if (isAnimating()) {
            postDelayed(tick_, FRAME_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached_ = true;
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // attached_ is cleared before the callback is removed, so a tick already running cannot
        // repost itself.
        attached_ = false;
        removeCallbacks(tick_);
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        scheduleNext();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The spokes fit the smaller side; for a 0-sized view the radius is 0 and nothing is
        // drawn.
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        paint_.setStrokeWidth(radius / 6f);
        for (int i = 0; i < SPOKES; i++) {
            // The newest spoke is opaque, the older ones fade out.
            int age = (step_ - i + SPOKES) % SPOKES;
            // 200 / SPOKES is 16, so alpha runs from 255 for age 0 down to 79 for age 11.
            paint_.setAlpha(255 - age * (200 / SPOKES));
            // save and restore undo each rotation, so the 30 degree turns do not pile up across
            // spokes.
            canvas.save();
            canvas.rotate(i * 360f / SPOKES, cx, cy);
            canvas.drawLine(cx, cy - radius * 0.5f, cx, cy - radius * 0.95f, paint_);
            canvas.restore();
        }
    }
}
