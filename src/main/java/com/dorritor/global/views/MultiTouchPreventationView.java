/*
 * Filters touch events for a screen layout so that its children only ever see the first finger.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps a screen so that its views see one finger only: a second finger's down and up are dropped,
 * and moves carry only the first finger. Two buttons can so not be pressed at once.
 */
public class MultiTouchPreventationView extends FrameLayout {

    public MultiTouchPreventationView(Context context) {
        super(context);
        // With splitting off, a second finger's events are not sent to a different child than the
        // first finger's.
        setMotionEventSplittingEnabled(false);
    }

    public MultiTouchPreventationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMotionEventSplittingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Single-pointer events, including the final up, pass unchanged.
        if (ev.getPointerCount() <= 1) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Returning true swallows the extra finger's down and up, so no child sees them.
            return true;
        }
        // The rebuilt event keeps only pointer 0's coordinates and the original times.
        MotionEvent single = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), action,
                ev.getX(0), ev.getY(0), ev.getMetaState());
        try {
            return super.dispatchTouchEvent(single);
        } finally {
            // The event obtained above is recycled after dispatch, even when dispatch throws.
            single.recycle();
        }
    }
}
