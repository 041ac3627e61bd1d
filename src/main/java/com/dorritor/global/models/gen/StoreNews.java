/*
 * Parcelable record of one my-store news entry; writeToParcel writes store number, store name,
 * news id and date in that order and the private Parcel constructor reads them back in the same
 * order.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One my-store news entry of the getMystoreNews answer. date is in milliseconds since the epoch.
 */
public class StoreNews implements Parcelable {
	private String store_no_;
	private String store_name_;
	private long news_id_;
	private long date_;

	/**
	 * Leaves both strings null and both longs 0; there are no setters, so such an entry stays
	 * empty.
	 */
	public StoreNews() {
	}

	/**
	 * Two strings then two longs, matching writeToParcel; swapping the two long reads would
	 * silently exchange id and date.
	 */
	private StoreNews(Parcel in) {
		this.store_no_ = in.readString();
		this.store_name_ = in.readString();
		this.news_id_ = in.readLong();
		this.date_ = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(store_no_);
		out.writeString(store_name_);
		out.writeLong(news_id_);
		out.writeLong(date_);
	}

	public static final Parcelable.Creator<StoreNews> CREATOR = new Parcelable.Creator<StoreNews>() {
		@Override
		public StoreNews createFromParcel(Parcel in) {
			return new StoreNews(in);
		}

		@Override
		public StoreNews[] newArray(int size) {
			return new StoreNews[size];
		}
	};

	public String getStoreNo() {
		return this.store_no_;
	}

	public String getStoreName() {
		return this.store_name_;
	}

	public long getNewsId() {
		return this.news_id_;
	}

	public long getDate() {
		return this.date_;
	}
}
