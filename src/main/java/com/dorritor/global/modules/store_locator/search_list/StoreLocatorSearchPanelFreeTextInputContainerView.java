/*
 * Builds a horizontal row that holds the inflated free-text box and appends a clear button created
 * in code, labelled with uq_text or "x" when the attribute is absent. The button is added in
 * onFinishInflate, so it follows the XML children and sits at the right end. Taps on it go to the
 * last listener set; until one is set, they do nothing.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritor.global.R;

/**
 * Holds the free-text box and, at its right, a clear button labelled with uq_text.
 */
public class StoreLocatorSearchPanelFreeTextInputContainerView extends LinearLayout {

    private final TextView clearButton_;
    private View.OnClickListener onClearButtonClickedListener_;

    public StoreLocatorSearchPanelFreeTextInputContainerView(Context context) {
        this(context, null);
    }

    public StoreLocatorSearchPanelFreeTextInputContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        String label = null;
        // The one-argument constructor passes null attrs, so attributes are read only when the
        // view is inflated from XML.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
            label = a.getString(R.styleable.uniqlo_global_uq_text);
            a.recycle();
        }
        clearButton_ = new TextView(context);
        clearButton_.setText(label != null ? label : "x");
        clearButton_.setGravity(Gravity.CENTER);
        clearButton_.setPadding(16, 8, 16, 8);
        clearButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after construction
                // still takes effect, and null makes taps do nothing.
                if (onClearButtonClickedListener_ != null) {
                    onClearButtonClickedListener_.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(clearButton_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnClearButtonClickedListener(View.OnClickListener listener) {
        onClearButtonClickedListener_ = listener;
    }
}
