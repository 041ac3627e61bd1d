/*
 * Keeps listeners in an ArrayList and calls each one in turn when the mobile APIs are requested.
 */
package com.dorritor.global.story;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each start-up event on to every added listener, in the order they were added.
 */
public class AppStartUpEventListenerHub {

    /**
     * Duplicates are allowed: a listener added twice is called twice, and removeListener drops
     * only its first entry.
     */
    private final List<AppStartUpEventListener> listeners_ = new ArrayList<AppStartUpEventListener>();

    public void addListener(AppStartUpEventListener listener) {
        listeners_.add(listener);
    }

    public void removeListener(AppStartUpEventListener listener) {
        listeners_.remove(listener);
    }

    /**
     * A listener may remove itself while it is told.
     */
    public void requestMobileApiLocalModel() {
        // Iterates over a copy, so a listener that removes itself or adds another does not disturb
        // this pass; a listener added now is first called on the next event.
        for (AppStartUpEventListener listener : new ArrayList<AppStartUpEventListener>(listeners_)) {
            listener.requestMobileApiLocalModel();
        }
    }
}
