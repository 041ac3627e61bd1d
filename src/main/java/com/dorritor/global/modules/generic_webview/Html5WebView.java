/*
 * Extends WebView with a fixed set of settings applied at construction, back-key navigation
 * through page history, and single optional listeners for scroll, overscroll and touch events.
 * HTML5 fullscreen video goes through the inner WebChromeClient. Its onShowCustomView stores the
 * view handed over by the engine in customView_, sets fullScreenMovieMode_ and keeps the callback.
 * onHideCustomView undoes this, tells the video listener and reloads the page. destroy and
 * stopFullScreenMovie both reach that same hide path, and only one custom view is accepted at a
 * time.
 */
package com.dorritor.global.modules.generic_webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.UserInterfaceUtils;

import java.lang.reflect.Field;

/**
 * The Class Html5WebView.
 */
public class Html5WebView extends WebView {
    /** The Constant TAG. */
    private static final String TAG = "Html5WebView";

    /** The logger_. */
    private DebugLogger logger_ = new DebugLogger(getClass(), TAG);

    /** The fullscreen view_. */
    private FrameLayout customView_;

    /** The fullscreen movie mode_. */
    private boolean fullScreenMovieMode_;

    /** The fullscreen callback_. */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /** The html5 web chrome client_. */
    private MyWebChromeClient mWebChromeClient;
    
    /**
     * Set by the host; if it is null, fullscreen video still changes this view's state, but
     * nothing ever shows the custom view.
     */
    private Html5WebViewVideoPlayingListener videoPlayingListener;

    /** The video loading progress view_. */
    private View videoLoadingProgressView_;

    /** The onScrollChangedListener_. */
    private OnScrollChangedListener onScrollChangedListener_;

    /** The onCustomTouchEventListener_. */
    private OnCustomTouchEventListener onCustomTouchEventListener_;

    /**
     * The listener interface for receiving onScrollChanged events. The class that is interested in processing a
     * onScrollChanged event implements this interface, and the object created with that class is registered with a
     * component using the component's <code>setOnScrollChangedListener(OnScrollChangedListener)<code> method. When
     * the onScrollChanged event occurs, that object's appropriate
     * method is invoked.
     */
    public interface OnScrollChangedListener {
        /**
         * On scroll changed.
         * 
         * @param l the l
         * @param t the t
         * @param oldl the oldl
         * @param oldt the oldt
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt);

        /**
         * On overscrolled.
         * 
         * @param scrollX the scroll x
         * @param scrollY the scroll y
         * @param clampedX the clamped x
         * @param clampedY the clamped y
         */
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    /**
     * The listener interface for receiving onCustomTouchEvent events. The class that is interested in processing a
     * onCustomTouchEvent event implements this interface, and the object created with that class is registered with a
     * component using the component's <code>setOnCustomTouchEventListener(OnCustomTouchEventListener)<code> method.
     * When
     * the onCustomTouchEvent event occurs, that object's appropriate
     * method is invoked.
     */
    public interface OnCustomTouchEventListener {
        /**
         * On touch.
         * 
         * @param view the custom web view.
         * @param ev the motion event.
         */
        public void onTouch(View view, MotionEvent ev);
    }

    /**
     * showVideoView receives the fullscreen FrameLayout on entry and hideVideoView receives the
     * same view on exit; this class never adds that view to a parent itself, so the listener has
     * to place and remove it.
     */
    public interface Html5WebViewVideoPlayingListener {
    	public void showVideoView(final View view);
    	public void hideVideoView(final View view);
    }
    
    /**
     * Instantiates a new html5 web view.
     * 
     * @param context the context
     */
    public Html5WebView(Context context) {
        super(context);
        init(context.getApplicationContext());
    }

    /**
     * Instantiates a new html5 web view.
     * 
     * @param context the context
     * @param attrs the attrs
     */
    public Html5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Instantiates a new html5 web view.
     * 
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public Html5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Init.
     * 
     * @param context the context
     */
    private void init(Context context) {
        // The client is kept in a field so destroy and stopFullScreenMovie can call its
        // onHideCustomView directly.
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        WebSettings webSetting = getSettings();
        webSetting.setBuiltInZoomControls(true); 
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);
        webSetting.setSupportZoom(true);
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        
        try {
            // Turns the built-in zoom controls flag off via reflection.
            Field builtInZoomControlsField = webSetting.getClass().getDeclaredField("mBuiltInZoomControls");
            builtInZoomControlsField.setAccessible(true);
            builtInZoomControlsField.set(webSetting, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Without the field, pinch zoom stays and the on-screen zoom controls are hidden.
            webSetting.setDisplayZoomControls(false);
        }
        enableJavaScriptPlugins(webSetting);
        // DOM storage lets pages use window.localStorage, which the script built by
        // LocalStorageMystoreModel writes to.
        webSetting.setDomStorageEnabled(true);
    }

    /**
     * To make some JavaScript effects allowed to be used
     * 
     * @param ws
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void enableJavaScriptPlugins(WebSettings ws) {
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebView#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when there is no earlier page does the key go to
        // WebView's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebView#destroy()
     */
    @Override
    public void destroy() {
        logger_.log("destroy()");
        // The order matters: fullscreen is left first, which notifies the listener and reloads;
        // then the view is detached from its parent, and only after that is super.destroy()
        // called.
        if (mWebChromeClient != null)
            mWebChromeClient.onHideCustomView();
        mCustomViewCallback = null;
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null)
            viewGroup.removeView(this);
        super.destroy();
    }

    /**
     * Gets the custom view.
     * 
     * @return the custom view
     */
    public FrameLayout getCustomView() {
        // Holds the fullscreen FrameLayout between an accepted onShowCustomView and the next
        // onHideCustomView; it is null at all other times.
        return customView_;
    }

    /**
     * Stop full screen movie.
     */
    public void stopFullScreenMovie() {
        // Does nothing when no video is fullscreen, because onHideCustomView returns early while
        // customView_ is null.
        if (mWebChromeClient != null)
            mWebChromeClient.onHideCustomView();
    }

    /**
     * Checks if is full screen movie mode.
     * 
     * @return true, if is full screen movie mode
     */
    public boolean isFullScreenMovieMode() {
        return fullScreenMovieMode_;
    }

    /**
     * Gets the video loading progress view_.
     * 
     * @return the video loading progress view_
     */
    public View getVideoLoadingProgressView() {
        // A null view makes the chrome client fall back to WebChromeClient's default loading view.
        return videoLoadingProgressView_;
    }

    /**
     * Sets the video loading progress view_.
     * 
     * @param videoLoadingProgressView the new video loading progress view_
     */
    public void setVideoLoadingProgressView(View videoLoadingProgressView) {
        videoLoadingProgressView_ = videoLoadingProgressView;
    }

    public Html5WebViewVideoPlayingListener getVideoPlayingListener() {
    	return videoPlayingListener;
    }
    
    public void setVideoPlayingListener(Html5WebViewVideoPlayingListener videoPlayingListener) {
    	this.videoPlayingListener = videoPlayingListener;
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after super, so it sees the scroll position already updated.
        if (onScrollChangedListener_ != null) {
            onScrollChangedListener_.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onOverScrolled(int, int, boolean, boolean)
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (onScrollChangedListener_ != null) {
            onScrollChangedListener_.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The listener only observes the event: nothing it does can consume it, and the event
        // always continues through normal dispatch.
        if (getOnCustomTouchEventListener() != null) {
            getOnCustomTouchEventListener().onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Gets the on scroll changed listener_.
     * 
     * @return the on scroll changed listener_
     */
    public OnScrollChangedListener getOnScrollChangedListener() {
        return onScrollChangedListener_;
    }

    /**
     * Sets the on scroll changed listener_.
     * 
     * @param onScrollChangedListener the new on scroll changed listener_
     */
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener_ = onScrollChangedListener;
    }

    public OnCustomTouchEventListener getOnCustomTouchEventListener() {
        return onCustomTouchEventListener_;
    }

    public void setOnCustomTouchEventListener(OnCustomTouchEventListener onCustomTouchEventListener) {
        this.onCustomTouchEventListener_ = onCustomTouchEventListener;
    }

    /**
     * The Class MyWebChromeClient.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View, int,
         * android.webkit.WebChromeClient.CustomViewCallback)
         */
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is dropped, so both overloads take the same path.
            onShowCustomView(view, callback);
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View,
         * android.webkit.WebChromeClient.CustomViewCallback)
         */
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            logger_.log("MyWebChromeClient::onShowCustomView()");

            // A second request while one view is shown is refused by telling the engine at once
            // that the new view is hidden; the first view stays.
            if (customView_ != null) {
                // already showing a custom view
                callback.onCustomViewHidden();
                return;
            }

            // Fullscreen mode is only entered when the view is a FrameLayout with a child.
            if (checkVideoView(view)) {
                // fullscreen mode
                fullScreenMovieMode_ = true;

                // checkVideoView guarantees a FrameLayout with a first child, so this cast and
                // getChildAt(0) cannot fail here.
                FrameLayout decor = (FrameLayout) view;
                View child = decor.getChildAt(0);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                view.setLayoutParams(lp);

                // gets the back key pressed.
                child.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                onHideCustomView();
                                return true;
                            }
                        }

                        return false;

                    }
                });

                // These fields are set only for an accepted view. If checkVideoView fails, nothing
                // is stored, the callback is not kept and the listener is not called.
                customView_ = (FrameLayout) view;
                customView_.setBackgroundColor(Color.BLACK);
                customView_.bringToFront();
                customView_.setVisibility(View.VISIBLE);
                // Kept so onHideCustomView can tell the engine that the view has gone.
                mCustomViewCallback = callback;
                if (videoPlayingListener != null) {
                	videoPlayingListener.showVideoView(customView_);
                }
            }
        }
        
        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onHideCustomView()
         */
        public void onHideCustomView() {
            super.onHideCustomView();
            logger_.log("MyWebChromeClient::onHideCustomView()");

            // The early return makes repeated calls harmless, which destroy, stopFullScreenMovie
            // and the back key all rely on.
            if (customView_ == null) {
                // not fullscreen mode.
                return;
            }

            if (mCustomViewCallback != null) {
                // Callbacks whose class name contains ".chromium." are not told the view is
                // hidden; every other callback is told.
                if (!mCustomViewCallback.getClass().getName().contains(".chromium.")) {
                    mCustomViewCallback.onCustomViewHidden();
                }
            }

            // Notifies the listener that the video view is hidden
            if (videoPlayingListener != null) {
            	videoPlayingListener.hideVideoView(customView_);
            }

            // Makes the web view itself visible again, whatever the listener did to it while the
            // video played.
            setVisibility(View.VISIBLE);
            // Clearing the view lets the next onShowCustomView be accepted.
            customView_ = null;

            // finished fullscreen mode
            fullScreenMovieMode_ = false;

            // Reloads the web view.
            reload();
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView, java.lang.String)
         */
        public void onReceivedTitle(WebView view, String title) {
            // The title is only logged; it is not passed to any caller.
            logger_.log("MyWebChromeClient::onReceivedTitle() title=\"" + title + "\"");
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebChromeClient#getVideoLoadingProgressView()
         */
        @Override
        public View getVideoLoadingProgressView() {
            return videoLoadingProgressView_ != null ? videoLoadingProgressView_ : super.getVideoLoadingProgressView();
        }

        /*
         * (non-Javadoc)
         * @see
         * android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String,
         * android.webkit.GeolocationPermissions.Callback)
         */
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The user decides for each request.
            UserInterfaceUtils.promptGeolocationPermission(getContext(), origin, callback);
        }

        /**
         * Check whether view is video view or not.
         * 
         * @param view the view.
         * @return true, if view has video view.
         */
        private boolean checkVideoView(View view) {
            // Returns true only for a FrameLayout with at least one child. For example, a plain
            // View or an empty FrameLayout gives false, so onShowCustomView then does nothing.
            boolean isVideoView = false;

            if ((view != null) && (view instanceof FrameLayout)) {
                FrameLayout decor = (FrameLayout) view;
                View child = decor.getChildAt(0);
                if (child != null) {
                    isVideoView = true;
                }
            }

            return isVideoView;
        }

    }
}
