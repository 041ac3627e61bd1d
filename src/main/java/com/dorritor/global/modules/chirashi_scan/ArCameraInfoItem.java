/*
 * Immutable record of one scanned AR marker together with the time it was acquired. It can be
 * built from a generated ARMarkerInfoItem or rebuilt from a Parcel. Two items count as equal when
 * their link schemas match, which is how the history removes duplicate entries.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;

public class ArCameraInfoItem implements Parcelable {

	/**
	 * Android uses this to rebuild items and arrays of items from a Parcel.
	 */
	public static final Parcelable.Creator<ArCameraInfoItem> CREATOR = new Parcelable.Creator<ArCameraInfoItem>() {
		public ArCameraInfoItem[] newArray(int size) {
			return new ArCameraInfoItem[size];
		}
		public ArCameraInfoItem createFromParcel(Parcel source) {
			return new ArCameraInfoItem(source);
		}
	};
	
	private final int	marker_id_;
	private final String web_view_title_;
	private final String	link_schema_;
	private final String	thumbnail_url_;
	private final int	marker_type_;
	private final String	pub_code_;
	private final String	color_code_;
	private final String	thumbnail_path_;
	private final ARMarkerInfoItemSchema[]	schemas_;
	/**
	 * The acquisition time in seconds; the history list multiplies it by 1000 to build a Date.
	 */
	private final long get_datetime_;
	
	public ArCameraInfoItem(ARMarkerInfoItem marker, long get_datetime) {
		marker_id_ = marker.getMarkerId();
		web_view_title_ = marker.getWebViewTitle();
		link_schema_ = marker.getLinkSchema();
		thumbnail_url_ = marker.getThumbnailUrl();
		marker_type_ = marker.getMarkerType();
		pub_code_ = marker.getPubCode();
		color_code_ = marker.getColorCode();
		thumbnail_path_ = marker.getThumbnailPath();
		schemas_ = marker.getSchemas();
		
		get_datetime_ = get_datetime;
	}
	
	/**
	 * Fields must be read in exactly the order that writeToParcel writes them, or every later
	 * field will be misread.
	 */
	public ArCameraInfoItem(Parcel in) {
		marker_id_ = in.readInt();
		web_view_title_ = in.readString();
		link_schema_ = in.readString();
		thumbnail_url_ = in.readString();
		marker_type_ = in.readInt();
		pub_code_ = in.readString();
		color_code_ = in.readString();
		thumbnail_path_ = in.readString();
		schemas_ = in.createTypedArray(ARMarkerInfoItemSchema.CREATOR);
		
		get_datetime_ = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(marker_id_);
		out.writeString(web_view_title_);
		out.writeString(link_schema_);
		out.writeString(thumbnail_url_);
		out.writeInt(marker_type_);
		out.writeString(pub_code_);
		out.writeString(color_code_);
		out.writeString(thumbnail_path_);
		// createTypedArray with the schema CREATOR is the matching read for this write.
		out.writeTypedArray(schemas_, flags);
		
		out.writeLong(get_datetime_);
	}

	public int getMarkerId() {
		return marker_id_;
	}

	public String getWebViewTitle() {
		return web_view_title_;
	}

	public String getLinkSchema() {
		return link_schema_;
	}

	public String getThumbnailUrl() {
		return thumbnail_url_;
	}

	public int getMarkerType() {
		return marker_type_;
	}

	public String getPubCode() {
		return pub_code_;
	}

	public String getColorCode() {
		return color_code_;
	}

	public String getThumbnailPath() {
		return thumbnail_path_;
	}

	public ARMarkerInfoItemSchema[] getSchemas() {
		return schemas_;
	}
	
	public long getGetDatetime() {
		return get_datetime_;
	}
	
	/**
	 * Only the link schema is compared; an item whose link schema is null equals nothing but
	 * itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ArCameraInfoItem other = (ArCameraInfoItem) obj;
		if (link_schema_ == null || !link_schema_.equals(other.getLinkSchema())) {
			return false;
		}
		return true;
	}

}
