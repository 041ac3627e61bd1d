/*
 * Hands out one process-wide tracker that exists only after initialize. sendScreenView ignores
 * params and records just the screen name under its log tag.
 */
package com.dorritor.global.googleanalytics;

import android.content.Context;
import android.util.Log;

import com.dorritor.global.analytics.AnalyticsParams;

/**
 * The app's Google Analytics tracker. Google Analytics is an outside service that is not rebuilt
 * here: a screen view is logged (nothing leaves the device).
 */
public class GoogleAnalyticsManager {

    private static final String TAG = "GoogleAnalyticsManager";

    private static GoogleAnalyticsManager instance_;

    private GoogleAnalyticsManager() {
    }

    /** Creates the tracker (the context is the application's; the tracker needs nothing of it). */
    public static void initialize(Context context) {
        // Each call replaces the instance. getInstance returns null until this has run.
        instance_ = new GoogleAnalyticsManager();
    }

    public static GoogleAnalyticsManager getInstance() {
        return instance_;
    }

    /** Logs a screen view. */
    public void sendScreenView(String screenName, AnalyticsParams params) {
        Log.i(TAG, "screen view " + screenName);
    }
}
