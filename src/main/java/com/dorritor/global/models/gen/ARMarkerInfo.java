/*
 * Immutable holder of a getARMarkerInfo answer. The arrays are returned as stored, not copied, so
 * a change made through a getter is seen by every other reader. The no-argument constructor leaves
 * all four fields null, so callers must check before use.
 */
package com.dorritor.global.models.gen;

/**
 * Answer of getARMarkerInfo: the markers of the current flyer, the tracking file to download
 * (data_url) with its lowercase hex MD5 (data_checksum), and the scan screen's bottom link.
 */
public class ARMarkerInfo {

    private final ARMarkerInfoItem[] markers_;
    private final LinkData[] link_data_;
    private final String data_url_;
    private final String data_checksum_;

    public ARMarkerInfo() {
        this(null, null, null, null);
    }

    public ARMarkerInfo(ARMarkerInfoItem[] markers, LinkData[] link_data, String data_url, String data_checksum) {
        this.markers_ = markers;
        this.link_data_ = link_data;
        this.data_url_ = data_url;
        this.data_checksum_ = data_checksum;
    }

    public ARMarkerInfoItem[] getMarkers() {
        return this.markers_;
    }

    public LinkData[] getLinkData() {
        return this.link_data_;
    }

    public String getDataUrl() {
        return this.data_url_;
    }

    public String getDataChecksum() {
        return this.data_checksum_;
    }
}
