/*
 * Shows the chosen state with CLEAR_MARK appended, or the uq_text hint when none is chosen, and
 * splits touches between a clear area and the normal click. A gesture that starts on the clear
 * area is consumed in full, and if it also ends there it calls the clear listener. Any other
 * gesture goes to TextView's own handling, so the regular click listener still fires. Tapping the
 * clear area does not reset the selection here; only setSelectedPrefecture changes it.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.models.gen.PrefectureItem;

/**
 * The state button of the search panel: shows the selected state, or uq_text when none. With a
 * state selected, a tap on the clear mark at its right end calls the clear listener instead of
 * the click listener.
 */
public class StoreLocatorSearchPanelPrefectureSelection extends TextView {

    public interface OnClearButtonClickedListener {
        void onClick(StoreLocatorSearchPanelPrefectureSelection v);
    }

    private static final String CLEAR_MARK = "  \u00d7";

    private PrefectureItem selectedPrefecture_ = null;
    private String hint_ = "";
    private OnClearButtonClickedListener onClearButtonClickedListener_;
    /**
     * True while the current gesture began on the clear area; the view keeps consuming that
     * gesture's later events instead of passing them on.
     */
    private boolean clearPressed_ = false;

    public StoreLocatorSearchPanelPrefectureSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        if (a.getString(R.styleable.uniqlo_global_uq_text) != null) {
            hint_ = a.getString(R.styleable.uniqlo_global_uq_text);
        }
        a.recycle();
        updateText();
    }

    public void setSelectedPrefecture(PrefectureItem prefecture) {
        selectedPrefecture_ = prefecture;
        updateText();
    }

    public PrefectureItem getSelectedPrefecture() {
        return selectedPrefecture_;
    }

    public void setOnClearButtonClickedListener(OnClearButtonClickedListener listener) {
        onClearButtonClickedListener_ = listener;
    }

    private void updateText() {
        setText(selectedPrefecture_ == null ? hint_ : selectedPrefecture_.getName() + CLEAR_MARK);
    }

    /**
     * The clear mark takes a square of the view's height at its right end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, a view 300 wide and 48 high treats x from 252 to its right edge as the
        // clear area, and only while a state is selected.
        boolean onClearMark = selectedPrefecture_ != null && event.getX() >= getWidth() - getHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            clearPressed_ = onClearMark;
            break;
        case MotionEvent.ACTION_UP:
            // Requiring both the down and the up on the area means a press that slides off it is
            // consumed but calls nothing.
            if (clearPressed_ && onClearMark) {
                clearPressed_ = false;
                if (onClearButtonClickedListener_ != null) {
                    onClearButtonClickedListener_.onClick(this);
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            clearPressed_ = false;
            break;
        }
        if (clearPressed_) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
