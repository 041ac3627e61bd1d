/*
 * Immutable AR marker record that can travel in a Parcel. writeToParcel writes the fields in a
 * fixed order and the Parcel constructor reads them back in that same order, the schemas going
 * through ARMarkerInfoItemSchema's own Parcelable code; CREATOR is how Android rebuilds one item
 * or an array of them.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One AR marker (getARMarkerInfo markers[]): its coordinate system id in the tracking file, the
 * page it opens, the product it shows (pub code and color code) with its thumbnail, and its links.
 */
public class ARMarkerInfoItem implements Parcelable {

    /**
     * Android looks this field up by the exact name CREATOR when reading an ARMarkerInfoItem, or
     * an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<ARMarkerInfoItem> CREATOR = new Parcelable.Creator<ARMarkerInfoItem>() {
        public ARMarkerInfoItem[] newArray(int size) {
            return new ARMarkerInfoItem[size];
        }

        public ARMarkerInfoItem createFromParcel(Parcel source) {
            return new ARMarkerInfoItem(source);
        }
    };

    private final int marker_id_;
    private final String web_view_title_;
    private final String link_schema_;
    private final String thumbnail_url_;
    private final int marker_type_;
    private final String pub_code_;
    private final String color_code_;
    private final String thumbnail_path_;
    private final ARMarkerInfoItemSchema[] schemas_;

    /**
     * Numeric fields 0, strings and schemas null.
     */
    public ARMarkerInfoItem() {
        this(0, null, null, null, 0, null, null, null, null);
    }

    public ARMarkerInfoItem(int marker_id, String web_view_title, String link_schema, String thumbnail_url,
            int marker_type, String pub_code, String color_code, String thumbnail_path,
            ARMarkerInfoItemSchema[] schemas) {
        this.marker_id_ = marker_id;
        this.web_view_title_ = web_view_title;
        this.link_schema_ = link_schema;
        this.thumbnail_url_ = thumbnail_url;
        this.marker_type_ = marker_type;
        this.pub_code_ = pub_code;
        this.color_code_ = color_code;
        this.thumbnail_path_ = thumbnail_path;
        this.schemas_ = schemas;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public ARMarkerInfoItem(Parcel in) {
        // Read order must match writeToParcel field for field; adding or moving a field on one
        // side only shifts every later value, e.g. a String read where an int was written.
        this.marker_id_ = in.readInt();
        this.web_view_title_ = in.readString();
        this.link_schema_ = in.readString();
        this.thumbnail_url_ = in.readString();
        this.marker_type_ = in.readInt();
        this.pub_code_ = in.readString();
        this.color_code_ = in.readString();
        this.thumbnail_path_ = in.readString();
        // A null array written by writeTypedArray comes back as null here.
        this.schemas_ = in.createTypedArray(ARMarkerInfoItemSchema.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0: the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.marker_id_);
        out.writeString(this.web_view_title_);
        out.writeString(this.link_schema_);
        out.writeString(this.thumbnail_url_);
        out.writeInt(this.marker_type_);
        out.writeString(this.pub_code_);
        out.writeString(this.color_code_);
        out.writeString(this.thumbnail_path_);
        // flags are passed on so the schemas are written under the same flags.
        out.writeTypedArray(this.schemas_, flags);
    }

    public int getMarkerId() {
        return this.marker_id_;
    }

    public String getWebViewTitle() {
        return this.web_view_title_;
    }

    public String getLinkSchema() {
        return this.link_schema_;
    }

    public String getThumbnailUrl() {
        return this.thumbnail_url_;
    }

    public int getMarkerType() {
        return this.marker_type_;
    }

    public String getPubCode() {
        return this.pub_code_;
    }

    public String getColorCode() {
        return this.color_code_;
    }

    public String getThumbnailPath() {
        return this.thumbnail_path_;
    }

    /**
     * Returned as stored, not copied.
     */
    public ARMarkerInfoItemSchema[] getSchemas() {
        return this.schemas_;
    }
}
