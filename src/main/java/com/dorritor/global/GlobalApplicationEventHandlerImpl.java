/*
 * Adapts the main activity to StoryManager's event handler interface: the constructor stores the
 * activity in a weak reference, and getMainActivity reads it back on each call.
 */
package com.dorritor.global;

import android.support.v4.app.FragmentActivity;

import com.dorritor.global.story.StoryManager;

import java.lang.ref.WeakReference;

/**
 * Gives StoryManager the main activity that created it, held weakly so a finished activity can be
 * collected.
 */
public class GlobalApplicationEventHandlerImpl implements StoryManager.GlobalApplicationEventHandler {

    private final WeakReference<MainActivityBase> activityRef_;

    public GlobalApplicationEventHandlerImpl(MainActivityBase activity) {
        activityRef_ = new WeakReference<MainActivityBase>(activity);
    }

    @Override
    public FragmentActivity getMainActivity() {
        // Returns null once the activity has been collected, so callers must check the result.
        return activityRef_.get();
    }
}
