/*
 * Reserves blank space of the tab bar's height, so content can sit below a tab bar drawn over it.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the room of the NewsTabButtonsView above the news page: as high as the tab bar for the
 * same width.
 */
public class NewsTabButtonsSpacer extends View {

    public NewsTabButtonsSpacer(Context context) {
        super(context);
    }

    public NewsTabButtonsSpacer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTabButtonsSpacer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Uses the same ratio as NewsTabButtonsView, so both come out equally high. Example: 720
        // px wide gives 90 px. resolveSize lets an exact height spec win and caps the height at an
        // at-most spec.
        setMeasuredDimension(width, resolveSize(Math.round(width * NewsTabButtonsView.HEIGHT_RATIO), heightMeasureSpec));
    }
}
