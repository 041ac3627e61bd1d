/*
 * Parcelable pair of a state's name and pcode; writeToParcel writes name then pcode and the
 * private Parcel constructor reads them back in that same order, which both sides must keep.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A state (prefecture) of the store search: its display name and the pcode the store master
 * carries.
 */
public class PrefectureItem implements Parcelable {
	private String name_;
	private String pcode_;

	public PrefectureItem() {
	}

	public PrefectureItem(String name, String pcode) {
		this.name_ = name;
		this.pcode_ = pcode;
	}

	/**
	 * Reads in the order writeToParcel writes; changing one without the other swaps name and
	 * pcode.
	 */
	private PrefectureItem(Parcel in) {
		this.name_ = in.readString();
		this.pcode_ = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name_);
		out.writeString(pcode_);
	}

	public static final Parcelable.Creator<PrefectureItem> CREATOR = new Parcelable.Creator<PrefectureItem>() {
		@Override
		public PrefectureItem createFromParcel(Parcel in) {
			return new PrefectureItem(in);
		}

		@Override
		public PrefectureItem[] newArray(int size) {
			return new PrefectureItem[size];
		}
	};

	public String getName() {
		return this.name_;
	}

	public String getPcode() {
		return this.pcode_;
	}
}
