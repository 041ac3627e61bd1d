/*
 * Process-wide holder of one DisplayMetrics object: newInstance creates and installs the
 * singleton, resetAttributes fills the metrics from a WindowManager, and getDisplayMetrics returns
 * them.
 */
package com.dorritor.global.common;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Metrics of the display the activity's window is on, refreshed whenever the window changes.
 */
public class DisplayAttributes {

    private static DisplayAttributes instance_;

    private final DisplayMetrics metrics_ = new DisplayMetrics();

    private DisplayAttributes() {
    }

    public static DisplayAttributes newInstance() {
        // Each call replaces the shared instance; getInstance is null until the first call.
        instance_ = new DisplayAttributes();
        return instance_;
    }

    public static DisplayAttributes getInstance() {
        return instance_;
    }

    /**
     * Reads the metrics of the window manager's default display.
     */
    public void resetAttributes(WindowManager windowManager) {
        // Fills the same object in place, so a DisplayMetrics obtained earlier shows the new
        // values; before the first call, its fields are still zero.
        windowManager.getDefaultDisplay().getMetrics(metrics_);
    }

    /**
     * @return the metrics read by the last resetAttributes.
     */
    public DisplayMetrics getDisplayMetrics() {
        return metrics_;
    }
}
