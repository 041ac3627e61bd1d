/*
 * Lays out every view of a ListAdapter in a vertical LinearLayout inside a ScrollView, and adds an
 * elastic pull at both ends. The adapter's observer calls rebuild, which reuses the old children
 * by position. onTouchEvent tracks a pull start and routes a pull into setBounce, which moves the
 * content and tells the listener. Release animates the content back. pullStartY_ and bounce_ carry
 * the pull state between touch events.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll view that shows the views of an adapter one under the other, rebuilt whenever the
 * adapter's data change (each position gets the view it had before as convertView). Pulled beyond
 * its top or bottom, the content follows the finger at half speed and springs back on release. Its
 * listener hears of the pull (with the display density as scale, so translationY / scale is the
 * pull in dp), of over-scrolls and of every scroll.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollListener {
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

        public void onBounceTop(float scale, float translationY);

        public void onBounceBottom(float scale, float translationY);

        public void onScrollChanged(int left, int top, int oldl, int oldt);
    }

    private static final float PULL_RESISTANCE = 0.5f;
    private static final long SPRING_BACK_MILLIS = 200;

    private LinearLayout content_;
    private ListAdapter adapter_;
    private OnScrollListener listener_;
    /**
     * -1 means no pull start is recorded; raw Y is never negative on screen.
     */
    private float pullStartY_ = -1;
    /**
     * bounce_ is the current content translation: positive when pulled down at the top, negative
     * when pulled up at the bottom.
     */
    private float bounce_ = 0;

    private final DataSetObserver dataSetObserver_ = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            // An invalidated adapter leaves the view empty until the next onChanged.
            content_.removeAllViews();
        }
    };

    public CustomScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        content_ = new LinearLayout(context);
        content_.setOrientation(LinearLayout.VERTICAL);
        addView(content_, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null adapter empties the view.
     */
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this view.
        if (adapter_ != null) {
            adapter_.unregisterDataSetObserver(dataSetObserver_);
        }
        adapter_ = adapter;
        content_.removeAllViews();
        if (adapter_ != null) {
            adapter_.registerDataSetObserver(dataSetObserver_);
            rebuild();
        }
    }

    public ListAdapter getAdapter() {
        return adapter_;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        listener_ = listener;
    }

    private void rebuild() {
        // The old children are collected before removeAllViews, so they can be handed back to the
        // adapter as convertView for the same position.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < content_.getChildCount(); i++) {
            old.add(content_.getChildAt(i));
        }
        content_.removeAllViews();
        for (int i = 0; i < adapter_.getCount(); i++) {
            View convertView = (i < old.size()) ? old.get(i) : null;
            View v = adapter_.getView(i, convertView, content_);
            // A view that still has a parent is detached first, since addView refuses a child that
            // already has one.
            if (v.getParent() != null) {
                ((android.view.ViewGroup) v.getParent()).removeView(v);
            }
            content_.addView(v);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener_ != null) {
            listener_.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (listener_ != null) {
            listener_.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    private boolean isAtTop() {
        return getScrollY() <= 0;
    }

    private boolean isAtBottom() {
        // The largest scroll is content height minus inner height. Math.max(0, …) makes short
        // content count as at the bottom: content 300 high in a view 500 high gives 0.
        return getScrollY() >= Math.max(0, content_.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY_ = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // A move without a recorded down still gets a start point here.
                if (pullStartY_ < 0) {
                    pullStartY_ = ev.getRawY();
                }
                float dy = ev.getRawY() - pullStartY_;
                // A pull continues in its own direction even after the content has moved away from
                // the edge, because bounce_ keeps its sign. Example: a finger 80 px below its
                // start at the top moves the content by 40 px.
                if ((dy > 0 && (bounce_ > 0 || isAtTop())) || (dy < 0 && (bounce_ < 0 || isAtBottom()))) {
                    setBounce(dy * PULL_RESISTANCE);
                    // Returning true keeps the ScrollView from also scrolling during the pull.
                    return true;
                }
                // When the finger crosses back over the start point, the bounce snaps to 0 before
                // normal scrolling resumes.
                if (bounce_ != 0) {
                    setBounce(0);
                }
                // Not pulling: the content scrolls, and a later pull starts from here.
                pullStartY_ = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullStartY_ = -1;
                if (bounce_ != 0) {
                    // bounce_ is cleared at once while the animation runs. The listener hears
                    // nothing of the spring-back.
                    bounce_ = 0;
                    content_.animate().translationY(0).setDuration(SPRING_BACK_MILLIS).start();
                    // The release is consumed, so the ScrollView does not fling from it.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setBounce(float translationY) {
        bounce_ = translationY;
        content_.setTranslationY(translationY);
        if (listener_ == null) {
            return;
        }
        // Example: density 2 and a translation of 60 px reach the listener as a pull of 30 dp. A
        // translation of 0 calls neither callback.
        float scale = getResources().getDisplayMetrics().density;
        if (translationY > 0) {
            listener_.onBounceTop(scale, translationY);
        } else if (translationY < 0) {
            listener_.onBounceBottom(scale, translationY);
        }
    }
}
