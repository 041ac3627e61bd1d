/*
 * Draws a two-tab bar and handles taps on it. tabIndex_ is the single state, set by taps or by
 * setTabIndex. It chooses which half gets the tab picture and which title is white. onMeasure
 * keeps the height in a fixed ratio to the width. Each tab has its own click listener, called
 * after the selection changes.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.R;

/**
 * The two tabs over the news page: the news on the left, the my-store news on the right, titled by
 * R.array.tab_button_titles. The selected tab is drawn in its tab picture; a tap on a tab selects
 * it and tells its listener.
 */
public class NewsTabButtonsView extends View {

    public enum TAB_INDEX {
        UNIQLO_NEWS, MYSTORE_NEWS
    }

    public interface OnClickButtonEventListener {
        public void onClick();
    }

    /** Height of the tab bar per width: 80 units on the 640-wide base. */
    static final float HEIGHT_RATIO = 80f / 640f;

    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The enum order matches the drawing order: ordinal 0 is the left tab, ordinal 1 the right.
     */
    private TAB_INDEX tabIndex_ = TAB_INDEX.UNIQLO_NEWS;
    private OnClickButtonEventListener newsListener_;
    private OnClickButtonEventListener myStoreNewsListener_;
    private String[] titles_;
    private Drawable background_;
    private Drawable newsTab_;
    private Drawable myStoreNewsTab_;

    public NewsTabButtonsView(Context context) {
        super(context);
        init(context);
    }

    public NewsTabButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsTabButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        titles_ = context.getResources().getStringArray(R.array.tab_button_titles);
        background_ = context.getResources().getDrawable(R.drawable.tab_back_blank);
        newsTab_ = context.getResources().getDrawable(R.drawable.tab_uniqlo_news);
        myStoreNewsTab_ = context.getResources().getDrawable(R.drawable.tab_my_store_news);
        paint_.setTextAlign(Paint.Align.CENTER);
    }

    public void setTabIndex(TAB_INDEX tabIndex) {
        tabIndex_ = tabIndex;
        invalidate();
    }

    public void setOnclickButtonUniqloNewsEventListener(OnClickButtonEventListener listener) {
        newsListener_ = listener;
    }

    public void setOnclickButtonMyStoreNewsEventListener(OnClickButtonEventListener listener) {
        myStoreNewsListener_ = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(Math.round(width * HEIGHT_RATIO), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down must be claimed, or the view would not receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                // A release above or below the bar is consumed without selecting anything.
                if (event.getY() < 0 || event.getY() > getHeight()) {
                    return true;
                }
                // Only x decides the tab: on a 720 px bar a release at x 400 selects the right
                // tab. A tap on the already selected tab still calls its listener.
                if (event.getX() < getWidth() / 2f) {
                    setTabIndex(TAB_INDEX.UNIQLO_NEWS);
                    if (newsListener_ != null) {
                        newsListener_.onClick();
                    }
                } else {
                    setTabIndex(TAB_INDEX.MYSTORE_NEWS);
                    if (myStoreNewsListener_ != null) {
                        myStoreNewsListener_.onClick();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int half = w / 2;
        background_.setBounds(0, 0, w, h);
        background_.draw(canvas);
        // The selected tab's picture is drawn over the matching half of the background.
        if (tabIndex_ == TAB_INDEX.UNIQLO_NEWS) {
            newsTab_.setBounds(0, 0, half, h);
            newsTab_.draw(canvas);
        } else {
            myStoreNewsTab_.setBounds(half, 0, w, h);
            myStoreNewsTab_.draw(canvas);
        }
        paint_.setTextSize(h * 0.35f);
        // ascent is negative and descent positive, so this centres the text's middle on h / 2.
        // Example: h 90, ascent -29 and descent 8 give a baseline of 55.5.
        float baseline = h / 2f - (paint_.descent() + paint_.ascent()) / 2f;
        // At most two titles are drawn; a shorter array draws fewer and extra entries are ignored.
        for (int i = 0; i < 2 && i < titles_.length; i++) {
            boolean selected = (i == tabIndex_.ordinal());
            paint_.setColor(selected ? Color.WHITE : Color.DKGRAY);
            // Each title is centred in its half: at 180 and 540 on a 720 px bar.
            canvas.drawText(titles_[i], half * i + half / 2f, baseline, paint_);
        }
    }
}
