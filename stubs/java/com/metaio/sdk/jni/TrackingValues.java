// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.TrackingValues: the tracking state of one
// coordinate system (a marker of the loaded tracking configuration).
package com.metaio.sdk.jni;

/**
 * Holds no pose or quality here, only the id and the state.
 */
public class TrackingValues {

    private final int coordinateSystemId_;

    private final boolean tracking_;

    public TrackingValues(int coordinateSystemId, boolean tracking) {
        coordinateSystemId_ = coordinateSystemId;
        tracking_ = tracking;
    }

    public boolean isTrackingState() {
        return tracking_;
    }

    public int getCoordinateSystemID() {
        return coordinateSystemId_;
    }
}
