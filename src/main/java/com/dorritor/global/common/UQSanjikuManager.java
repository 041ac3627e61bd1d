package com.dorritor.global.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays the vertical drags on the main ("sanjiku") screen's pages to the listeners that follow
 * them.
 */
public class UQSanjikuManager {

    /**
     * @see #displatchSanjikuOnScroll(float)
     */
    public interface OnSanjikuScrollListener {
        public void onSanjikuScroll(float distanceY);
    }

    private static UQSanjikuManager instance_;

    private final List<OnSanjikuScrollListener> listeners_ = new ArrayList<OnSanjikuScrollListener>();

    public static synchronized UQSanjikuManager getInstance() {
        if (instance_ == null) {
            instance_ = new UQSanjikuManager();
        }
        return instance_;
    }

    public void addOnSanjikuScrollListener(OnSanjikuScrollListener listener) {
        listeners_.add(listener);
    }

    public void removeOnSanjikuScrollListener(OnSanjikuScrollListener listener) {
        listeners_.remove(listener);
    }

    /**
     * @param distanceY the finger's move since the last event, positive upwards.
     */
    public void displatchSanjikuOnScroll(float distanceY) {
        for (OnSanjikuScrollListener listener : new ArrayList<OnSanjikuScrollListener>(listeners_)) {
            listener.onSanjikuScroll(distanceY);
        }
    }
}
