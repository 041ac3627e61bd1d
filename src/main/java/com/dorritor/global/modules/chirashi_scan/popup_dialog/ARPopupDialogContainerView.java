/*
 * Shows a dialog body centred in a container that fills its parent, with a close button
 * overlapping the dialog's top-right corner. onFinishInflate finds the two children by id.
 * onMeasure sizes them against a 640-pixel-wide reference, and onLayout places them using those
 * measured sizes. Both children must be present in the inflated layout, and measuring must run
 * before layout.
 */
package com.dorritor.global.modules.chirashi_scan.popup_dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.modules.chirashi_scan.R;

public class ARPopupDialogContainerView extends ViewGroup {
    // 装飾 (X ボタン) の重なり部分
    private static final float CLOSE_BUTTON_INSET = 0.7f;
    // ボタンサイズ
    private static final int CLOSE_BUTTON_SIZE = 65;

    /**
     * Scale factor from the 640-pixel reference width to the real width; it is set on each measure
     * pass and starts at 1.
     */
    private float ratio_ = 1.0f;

    public ARPopupDialogContainerView(Context context) {
        super(context);
    }

    public ARPopupDialogContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARPopupDialogContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View dialogView_;
    private View closeButton_;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dialogView_ = findViewById(R.id.uq_dialog_view);
        closeButton_ = findViewById(R.id.btn_close);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int left = (getMeasuredWidth() - dialogView_.getMeasuredWidth()) / 2;
        int top = (getMeasuredHeight() - dialogView_.getMeasuredHeight()) / 2;
        dialogView_.layout(left, top, left + dialogView_.getMeasuredWidth(), top + dialogView_.getMeasuredHeight());

        // Puts 70% of the button's width inside the dialog's right padding edge and lifts 30% of
        // its height above the dialog's top; a 100-pixel button rises 30 pixels above.
        left = (int) (dialogView_.getRight() - dialogView_.getPaddingRight() -
                closeButton_.getMeasuredWidth() * CLOSE_BUTTON_INSET);
        top = (int) (dialogView_.getTop() - closeButton_.getMeasuredHeight() * (1 - CLOSE_BUTTON_INSET));
        closeButton_.layout(left, top, left + closeButton_.getMeasuredWidth(), top + closeButton_.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // A 1280-pixel-wide container gives a ratio of 2, so the 65-pixel close button is measured
        // at exactly 130 pixels square.
        ratio_ = w / 640.0f;

        // The dialog gets the container's width constraint but an unbounded height, so it takes
        // its natural height before being centred.
        measureChild(dialogView_, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int closeButtonMeasureSpec =
                MeasureSpec.makeMeasureSpec((int) (CLOSE_BUTTON_SIZE * ratio_), MeasureSpec.EXACTLY);
        closeButton_.measure(closeButtonMeasureSpec, closeButtonMeasureSpec);
    }

}
