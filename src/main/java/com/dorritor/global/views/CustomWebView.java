/*
 * Makes a web view take focus on the first touch, so a tapped form field can get the soft
 * keyboard.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view of the news screen. A touch gives it the focus, so that a form field of the page
 * gets the soft keyboard.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested only on a down while unfocused, so repeated taps don't ask again.
        // Every event still goes on to the WebView.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !hasFocus()) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }
}
