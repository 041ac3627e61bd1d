/*
 * Lifecycle callbacks that mirror the host activity's own, plus back presses; ActivityPluginList
 * fans each one out and SimpleActivityPlugIn gives empty defaults.
 */
package com.dorritor.global.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the main activity's lifecycle events.
 */
public interface ActivityPlugin {
    public void onCreate(Bundle savedInstanceState);

    public void onNewIntent(Intent intent);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onBackPressed();
}
