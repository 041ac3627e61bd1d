/*
 * Parcelable link record of an AR marker, written and read in the order type, title, link URL. Its
 * CREATOR is what ARMarkerInfoItem uses to rebuild its schemas array.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link of an AR marker (getARMarkerInfo markers[].schemas[]): its type (1 to 9, see
 * ARMarkerInfoUtil.markerType), the title shown for it and the page it opens.
 */
public class ARMarkerInfoItemSchema implements Parcelable {

    /**
     * Used by createTypedArray in ARMarkerInfoItem; Android requires the name CREATOR.
     */
    public static final Parcelable.Creator<ARMarkerInfoItemSchema> CREATOR = new Parcelable.Creator<ARMarkerInfoItemSchema>() {
        public ARMarkerInfoItemSchema[] newArray(int size) {
            return new ARMarkerInfoItemSchema[size];
        }

        public ARMarkerInfoItemSchema createFromParcel(Parcel source) {
            return new ARMarkerInfoItemSchema(source);
        }
    };

    private final int type_;
    private final String title_;
    private final String link_url_;

    /**
     * Type 0 and null strings; 0 lies outside the 1 to 9 range of server types.
     */
    public ARMarkerInfoItemSchema() {
        this(0, null, null);
    }

    public ARMarkerInfoItemSchema(int type, String title, String link_url) {
        this.type_ = type;
        this.title_ = title;
        this.link_url_ = link_url;
    }

    public ARMarkerInfoItemSchema(Parcel in) {
        // Must read in the order writeToParcel writes.
        this.type_ = in.readInt();
        this.title_ = in.readString();
        this.link_url_ = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.type_);
        out.writeString(this.title_);
        out.writeString(this.link_url_);
    }

    public int getType() {
        return this.type_;
    }

    public String getTitle() {
        return this.title_;
    }

    public String getLinkUrl() {
        return this.link_url_;
    }
}
