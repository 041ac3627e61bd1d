/*
 * Lazily created singleton holding Creator objects in registration order. getCreators hands out
 * the live list itself, so a creator registered later is seen by every later iteration.
 */
package com.dorritor.global.activities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the plugin creators that modules register; each new main activity asks every creator for
 * its plugin.
 */
public class ActivityPluginFactory {

    /**
     * Builds a plugin for the given activity, or returns null for none.
     */
    public interface Creator {
        public ActivityPlugin create(Activity activity);
    }

    private static ActivityPluginFactory instance_;

    private final List<Creator> creators_ = new ArrayList<Creator>();

    public static synchronized ActivityPluginFactory getInstance() {
        if (instance_ == null) {
            instance_ = new ActivityPluginFactory();
        }
        return instance_;
    }

    /**
     * Duplicates are kept, so a creator registered twice is asked twice. The list is not
     * synchronized, so registration belongs on one thread.
     */
    public void registerCreator(Creator creator) {
        creators_.add(creator);
    }

    public Iterable<Creator> getCreators() {
        return creators_;
    }
}
