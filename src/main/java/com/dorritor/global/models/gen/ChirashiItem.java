/*
 * Immutable record of one flyer. Both ends being included, a period with start 1000 and end 2000
 * still counts at exactly 2000. The no-argument constructor gives a null type and URLs and both
 * times 0, the epoch itself, so its period covers only that instant.
 */
package com.dorritor.global.models.gen;

/**
 * One flyer of the chirashi API: its type ("normal" or "large_store"), the period it runs
 * (epoch milliseconds, start and end included) and the pictures of its front and back (an empty back
 * means a one-sided flyer).
 */
public class ChirashiItem {

    private final String type_;
    private final long start_datetime_;
    private final long end_datetime_;
    private final String front_image_url_;
    private final String back_image_url_;

    public ChirashiItem() {
        this(null, 0, 0, null, null);
    }

    public ChirashiItem(String type, long start_datetime, long end_datetime, String front_image_url,
            String back_image_url) {
        this.type_ = type;
        this.start_datetime_ = start_datetime;
        this.end_datetime_ = end_datetime;
        this.front_image_url_ = front_image_url;
        this.back_image_url_ = back_image_url;
    }

    public String getType() {
        return this.type_;
    }

    public long getStartDatetime() {
        return this.start_datetime_;
    }

    public long getEndDatetime() {
        return this.end_datetime_;
    }

    public String getFrontImageUrl() {
        return this.front_image_url_;
    }

    public String getBackImageUrl() {
        return this.back_image_url_;
    }
}
