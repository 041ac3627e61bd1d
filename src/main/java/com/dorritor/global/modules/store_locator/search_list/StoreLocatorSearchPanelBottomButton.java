/*
 * Shows a summary of the last search on the panel's bar: the trimmed condition inserted into the
 * uq_text2 format, or the uq_text text when the condition is blank. Both strings are read from XML
 * attributes once, in the inflating constructor. The one-argument constructor keeps the defaults:
 * empty text and a bare "%s".
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorritor.global.R;

/**
 * The open/close bar of the search panel. It shows the conditions of the last search with the
 * format of uq_text2 (one %s), or uq_text when there are none.
 */
public class StoreLocatorSearchPanelBottomButton extends TextView {

    private String noConditionText_ = "";
    private String conditionFormat_ = "%s";

    public StoreLocatorSearchPanelBottomButton(Context context) {
        super(context);
    }

    public StoreLocatorSearchPanelBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        if (a.getString(R.styleable.uniqlo_global_uq_text) != null) {
            noConditionText_ = a.getString(R.styleable.uniqlo_global_uq_text);
        }
        if (a.getString(R.styleable.uniqlo_global_uq_text2) != null) {
            conditionFormat_ = a.getString(R.styleable.uniqlo_global_uq_text2);
        }
        a.recycle();
        setText(noConditionText_);
    }

    /**
     * @param condition the conditions, "" for none
     */
    public void setSearchCondition(String condition) {
        // Trimming first makes a condition of only spaces show the no-condition text; for example,
        // " shirts " with the format "Search: %s" shows "Search: shirts".
        String trimmed = condition.trim();
        setText(trimmed.length() == 0 ? noConditionText_ : String.format(conditionFormat_, trimmed));
    }
}
