/*
 * Gives the pages of a view pager a cube-like turn during a swipe. On every scroll callback it
 * compares each child's page number, read from its Params tag, with the fractional scroll
 * position. From that difference it sets the child's pivot edge and Y rotation.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager whose pages turn like the faces of a cube while they are swiped. Each page's view carries
 * a Params tag telling which page it is.
 */
public class CubicTransformViewPager extends ViewPager {

    private static final float FACE_ANGLE = 90f;

    /**
     * The tag of a page's root view.
     */
    public static class Params {
        private int page_ = 0;

        public Params() {
        }

        public void setPage(int page) {
            page_ = page;
        }

        public int getPage() {
            return page_;
        }
    }

    public CubicTransformViewPager(Context context) {
        super(context);
    }

    public CubicTransformViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns each page about the edge it shares with its neighbour: by 0 degrees when it fills the
     * pager, 90 when it has left it.
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Example: position 2 and offset 0.25 give 2.25; page 2 then gets rel -0.25 and page 3
        // gets rel 0.75.
        float current = position + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children without a Params tag are left untouched.
            if (!(child.getTag() instanceof Params)) {
                continue;
            }
            float rel = ((Params) child.getTag()).getPage() - current;
            // Pages a full page or more away, or exactly in place, are reset to 0 so no stale
            // rotation remains after a swipe settles.
            if (rel <= -1f || rel >= 1f || rel == 0f) {
                child.setRotationY(0f);
                continue;
            }
            // A camera distance of 20 widths keeps the perspective mild while the page turns.
            child.setCameraDistance(child.getWidth() * 20f);
            // A leaving page (rel < 0) turns about its right edge and an arriving page about its
            // left. With the example, page 2 turns by -22.5 degrees and page 3 by 67.5 degrees.
            child.setPivotX(rel < 0 ? child.getWidth() : 0f);
            child.setPivotY(child.getHeight() / 2f);
            child.setRotationY(FACE_ANGLE * rel);
        }
    }
}
