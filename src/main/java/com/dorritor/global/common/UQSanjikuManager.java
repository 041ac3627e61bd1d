/*
 * Lazily created, synchronized singleton that accepts per-event vertical scroll distances; the
 * receiving method's body is empty, so calls change no state.
 */
package com.dorritor.global.common;

/**
 * Told the vertical drags on the main ("sanjiku") screen's pages; nothing of this app follows them.
 */
public class UQSanjikuManager {

    private static UQSanjikuManager instance_;

    public static synchronized UQSanjikuManager getInstance() {
        if (instance_ == null) {
            instance_ = new UQSanjikuManager();
        }
        return instance_;
    }

    /**
     * @param distanceY the finger's move since the last event, positive upwards.
     */
    public void displatchSanjikuOnScroll(float distanceY) {
    }
}
