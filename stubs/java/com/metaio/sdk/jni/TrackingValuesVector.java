// Stand-in for the Metaio AR SDK's com.metaio.sdk.jni.TrackingValuesVector: the list of tracking
// values a tracking event or IMetaioSDKAndroid.getTrackingValues reports.
package com.metaio.sdk.jni;

import java.util.ArrayList;
import java.util.List;

public class TrackingValuesVector {

    private final List<TrackingValues> values_ = new ArrayList<TrackingValues>();

    public TrackingValuesVector() {
    }

    public void add(TrackingValues values) {
        values_.add(values);
    }

    public boolean isEmpty() {
        return values_.isEmpty();
    }

    public TrackingValues get(int index) {
        return values_.get(index);
    }

    public int size() {
        return values_.size();
    }
}
