/*
 * Lays out a page view, an Html5WebView found by id, which fills this ViewGroup's whole area, with
 * a page progress bar centred on top of it. Both children are looked up after inflation, so the
 * group has to be inflated from a layout that contains those ids. Measuring records the rectangles
 * that onLayout later places the children in. The host's lifecycle calls are passed on to the web
 * view, and destroy ends the group's use for good.
 */
package com.dorritor.global.modules.generic_webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dorritor.global.R;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UserInterfaceUtils;

/**
 * Customizable html5 web view with user interface.
 */
public class Html5WebViewWithUI extends ViewGroup {

    /** The logger_. */
    private DebugLogger debugLogger_ = new DebugLogger(Html5WebViewWithUI.class, Html5WebViewWithUI.class.getSimpleName());

    /** The base width for design. */
    private static final float BASE_WIDTH = 640;

    /** The webview. */
    private Html5WebView webView_;

    /** The progress bar shown in the web view. */
    private ProgressBar progressBar_;

    /** The progress bar shown in video loading. */
    private ProgressBar videoLoadingProgressBar_;

    /** The ratio of the widget. */
    private float ratio_ = 1;

    /** The progressBar Size and position. */
    private final Rect progressBarRect_ = new Rect();

    /** The webview Size and position. */
    private final Rect webViewRect_ = new Rect();

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The inflated layout must contain this id; otherwise the view is null and the next line
        // throws.
        webView_ = (Html5WebView)findViewById(R.id.generic_webview_html5webview);
        webView_.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on an unfocused web view requests focus so it can receive key
                // events; returning false leaves the touch to the WebView.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
                    v.requestFocus();
                }
                return false;
            }});

        // This spinner is created in code, not taken from the layout, and becomes the view the web
        // view shows while a video buffers.
        videoLoadingProgressBar_ = new ProgressBar(getContext());
        webView_.setVideoLoadingProgressView(videoLoadingProgressBar_);

        progressBar_ = (ProgressBar)findViewById(R.id.generic_webview_progress_bar);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /** The measured width. */
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Width relative to the 640-pixel design base: for example, a width of 1080 gives 1080 /
        // 640 = 1.6875.
        ratio_ = measuredWidth / BASE_WIDTH;

        /** The measured height. */
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The sizes are taken from the specs whatever their mode, so under AT_MOST this view uses
        // the full size offered.
        setMeasuredDimension(measuredWidth, measuredHeight);

        // webViews size and position
        webViewRect_.left   = 0;
        webViewRect_.top    = 0;
        webViewRect_.right  = measuredWidth;
        webViewRect_.bottom = measuredHeight;

        // The web view is measured to exactly this group's size, matching the rectangle used in
        // onLayout.
        webView_.measure(MeasureSpec.makeMeasureSpec(webViewRect_.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(webViewRect_.height(), MeasureSpec.EXACTLY));

        // progressBars size and position.
        progressBar_.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // layout WebView
        webView_.layout(webViewRect_.left, webViewRect_.top, webViewRect_.right, webViewRect_.bottom);

        // layout ProgressBar
        progressBarRect_.left = (getMeasuredWidth() - progressBar_.getMeasuredWidth()) / 2;
        // For a 1080x1920 group and a 96x96 bar, left = (1080 - 96) / 2 = 492 and top = (1920 -
        // 96) / 2 = 912.
        progressBarRect_.top = (getMeasuredHeight() - progressBar_.getMeasuredHeight()) / 2;
        progressBarRect_.right = progressBarRect_.left + progressBar_.getMeasuredWidth();
        progressBarRect_.bottom = progressBarRect_.top + progressBar_.getMeasuredHeight();
        progressBar_.layout(progressBarRect_.left, progressBarRect_.top, progressBarRect_.right, progressBarRect_.bottom);

    }

    /**
     * Construct the instance of the class.
     * 
     * @param context the context
     */
    public Html5WebViewWithUI(Context context) {
        super(context);
        init(context);
    }

    /**
     * Construct the instance of the class.
     * 
     * @param context the context
     * @param attrs the attribute set.
     */
    public Html5WebViewWithUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Construct the instance of the class.
     * 
     * @param context the context
     * @param attrs the attribute set.
     * @param defStyle the def style
     */
    public Html5WebViewWithUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inits this type and its internal components.
     * 
     * @param context the context
     */
    private void init(Context context) {
    }

    /**
     * Gets the web view.
     * 
     * @return the web view
     */
    public Html5WebView getWebView() { return webView_; }

    /**
     * Gets the progress bar.
     * 
     * @return the progress bar
     */
    public ProgressBar getProgressBar() { return progressBar_; }

    /**
     * Reflect onResume to WebView.
     */
    @SuppressLint("NewApi")
    public void onResume() {

        // While a video is fullscreen, focus goes to the custom view instead of the page so it
        // receives key events.
        if (webView_.getCustomView() != null) {
            // In case that full screen mode.
            webView_.getCustomView().requestFocus();
        }
        else {
            // In case that normal mode.
            webView_.requestFocus();
        }

        // WebView.onResume and onPause exist only from Honeycomb on, hence the guard here and in
        // onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView_.onResume();
        }

    }

    /**
     * Reflect onPause to WebView.
     */
    @SuppressLint("NewApi")
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView_.onPause();
        }

        // Stops loading by the WebView.
        webView_.stopLoading();
    }

    /**
     * Raises the <tt>onStop</tt> event. If fullscreen movie mode, stops the movie and reloads the page.
     */
    public void onStop() {
        // Does nothing unless a video is fullscreen; leaving fullscreen is followed by a reload of
        // the page.
        if (webView_.isFullScreenMovieMode()) {
            webView_.stopFullScreenMovie();
            webView_.reload();
        }
    }

    /**
     * Destroys the internal state of this view.
     */
    public void destroy() {
        // Destroys the WebView.
        UserInterfaceUtils.releaseWebView(webView_);
        // After destroy, webView_ is null, so any later call such as loadUrl, onResume or onStop
        // throws a NullPointerException.
        webView_ = null;

        if (progressBar_ != null) {
            progressBar_.setVisibility(View.GONE);
            progressBar_ = null;
        }
    }

    /**
     * Shows the progress bar.
     */
    public void showProgressBar() {
        // Showing and hiding switch between VISIBLE and INVISIBLE, so the bar keeps its measured
        // place; both throw once destroy has cleared the field.
        progressBar_.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar.
     */
    public void hideProgressBar() {
        progressBar_.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the url.
     * 
     * @param url the url.
     */
    public void loadUrl(String url) {
        webView_.loadUrl(url);
    }

}
