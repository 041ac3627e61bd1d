/*
 * Null-object implementation of ActivityPlugin: every callback is empty, so a subclass overrides
 * only the events it needs. The other callbacks do nothing when ActivityPluginList dispatches
 * them.
 */
package com.dorritor.global.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Plugin base whose callbacks do nothing; subclasses override the events they need.
 */
public class SimpleActivityPlugIn implements ActivityPlugin {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }
}
