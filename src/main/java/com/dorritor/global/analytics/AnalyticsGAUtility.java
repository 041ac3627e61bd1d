/*
 * Stateless wrapper over the GoogleAnalyticsManager singleton, so every instance sends through the
 * same manager; the params pass through unchanged.
 */
package com.dorritor.global.analytics;

import com.dorritor.global.googleanalytics.GoogleAnalyticsManager;

/**
 * Sends a screen view with parameters to Google Analytics.
 */
public class AnalyticsGAUtility {

    public AnalyticsGAUtility() {
    }

    public void sendGoogleAnalytics(String screenName, AnalyticsParams params) {
        GoogleAnalyticsManager.getInstance().sendScreenView(screenName, params);
    }
}
