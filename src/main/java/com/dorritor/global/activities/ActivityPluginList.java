/*
 * Composite ActivityPlugin: a single call on this object is replayed to every contained plugin in
 * list order. onDestroy uses the same order as onCreate.
 */
package com.dorritor.global.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins of one activity; each event goes to them in insertion order.
 */
public class ActivityPluginList implements ActivityPlugin {

    private final List<ActivityPlugin> activityPlugins_ = new ArrayList<ActivityPlugin>();

    /**
     * Returns the live list, and plugins are added through it. Adding or removing a plugin from
     * inside a callback makes the for-each iterator throw ConcurrentModificationException.
     */
    public List<ActivityPlugin> getActivityPlugins() {
        return activityPlugins_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An exception from one plugin ends the loop, so the later plugins miss that event.
        for (ActivityPlugin p : activityPlugins_) {
            p.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ActivityPlugin p : activityPlugins_) {
            p.onNewIntent(intent);
        }
    }

    @Override
    public void onStart() {
        for (ActivityPlugin p : activityPlugins_) {
            p.onStart();
        }
    }

    @Override
    public void onResume() {
        for (ActivityPlugin p : activityPlugins_) {
            p.onResume();
        }
    }

    @Override
    public void onPause() {
        for (ActivityPlugin p : activityPlugins_) {
            p.onPause();
        }
    }

    @Override
    public void onStop() {
        for (ActivityPlugin p : activityPlugins_) {
            p.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (ActivityPlugin p : activityPlugins_) {
            p.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Every plugin sees the back press; nothing here stops the dispatch or reports whether a
        // plugin handled it.
        for (ActivityPlugin p : activityPlugins_) {
            p.onBackPressed();
        }
    }
}
