package com.dorritor.global.googleanalytics;

import android.content.Context;

import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;

/**
 * The app's Google Analytics tracker. Its screen views travel with the action logs: they are
 * queued in AnalyticsManager and uploaded by its sendToServer.
 */
public class GoogleAnalyticsManager {

    private static GoogleAnalyticsManager instance_;

    private GoogleAnalyticsManager() {
    }

    /** Creates the tracker (the context is the application's; the tracker needs nothing of it). */
    public static void initialize(Context context) {
        instance_ = new GoogleAnalyticsManager();
    }

    public static GoogleAnalyticsManager getInstance() {
        return instance_;
    }

    /** Records a screen view. */
    public void sendScreenView(String screenName, AnalyticsParams params) {
        AnalyticsManager.getInstance().setScreenView(screenName, params);
    }
}
