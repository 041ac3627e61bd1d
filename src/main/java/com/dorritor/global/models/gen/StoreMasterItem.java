/*
 * Mutable record of one store, with a getter and a setter per field, passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the 25
 * fields in the same order. Parcel values carry no names, so adding, removing or reordering a
 * field in one of the two methods without the other shifts every later value into the wrong field.
 */
package com.dorritor.global.models.gen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One store of the store master. JSON keys and SQLite columns are the field names without the
 * trailing underscore. my_store_flag is "1" for a registered my store and distance is the distance
 * in metres from the position of the last near search (0 when no position was used).
 */
public class StoreMasterItem implements Parcelable {
	/**
	 * Store key; the only long field, so it is the first value of the parcel, written with
	 * writeLong and read with readLong.
	 */
	private long global_store_id_;
	private String name_;
	private String address_;
	/**
	 * The same pcode as PrefectureItem.getPcode, so stores can be matched to a state.
	 */
	private String pcode_;
	private String locale_code_;
	private String tel_;
	/**
	 * Position as plain doubles; nothing here checks their range.
	 */
	private double latitude_;
	private double longitude_;
	private String open_hours_;
	private String weekday_open_;
	private String weekday_close_;
	private String weekend_open_;
	private String weekend_close_;
	private String holiday_;
	private String store_type_;
	private String product_class_;
	private String parking_;
	private String parking_number_;
	private String new_store_;
	private String train_access_;
	private String bus_access_;
	private String car_access_;
	private String message_;
	private String my_store_flag_;
	/**
	 * The only double besides the position and the last value of the parcel, so a field added
	 * after it must be appended after it in both parcel methods.
	 */
	private double distance_;

	/**
	 * Leaves every string null and every number 0, for an item that is filled afterwards through
	 * the setters.
	 */
	public StoreMasterItem() {
	}

	/**
	 * Reads the values in the order writeToParcel writes them: the long id, five strings, the two
	 * position doubles, sixteen strings, then the distance.
	 */
	private StoreMasterItem(Parcel in) {
		this.global_store_id_ = in.readLong();
		this.name_ = in.readString();
		this.address_ = in.readString();
		this.pcode_ = in.readString();
		this.locale_code_ = in.readString();
		this.tel_ = in.readString();
		this.latitude_ = in.readDouble();
		this.longitude_ = in.readDouble();
		this.open_hours_ = in.readString();
		this.weekday_open_ = in.readString();
		this.weekday_close_ = in.readString();
		this.weekend_open_ = in.readString();
		this.weekend_close_ = in.readString();
		this.holiday_ = in.readString();
		this.store_type_ = in.readString();
		this.product_class_ = in.readString();
		this.parking_ = in.readString();
		this.parking_number_ = in.readString();
		this.new_store_ = in.readString();
		this.train_access_ = in.readString();
		this.bus_access_ = in.readString();
		this.car_access_ = in.readString();
		this.message_ = in.readString();
		this.my_store_flag_ = in.readString();
		this.distance_ = in.readDouble();
	}

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(global_store_id_);
		out.writeString(name_);
		out.writeString(address_);
		out.writeString(pcode_);
		out.writeString(locale_code_);
		out.writeString(tel_);
		out.writeDouble(latitude_);
		out.writeDouble(longitude_);
		out.writeString(open_hours_);
		out.writeString(weekday_open_);
		out.writeString(weekday_close_);
		out.writeString(weekend_open_);
		out.writeString(weekend_close_);
		out.writeString(holiday_);
		out.writeString(store_type_);
		out.writeString(product_class_);
		out.writeString(parking_);
		out.writeString(parking_number_);
		out.writeString(new_store_);
		out.writeString(train_access_);
		out.writeString(bus_access_);
		out.writeString(car_access_);
		out.writeString(message_);
		out.writeString(my_store_flag_);
		out.writeDouble(distance_);
	}

	/**
	 * The Parcelable machinery finds this by its exact public static name CREATOR; it rebuilds
	 * items through the private constructor.
	 */
	public static final Parcelable.Creator<StoreMasterItem> CREATOR = new Parcelable.Creator<StoreMasterItem>() {
		@Override
		public StoreMasterItem createFromParcel(Parcel in) {
			return new StoreMasterItem(in);
		}

		@Override
		public StoreMasterItem[] newArray(int size) {
			return new StoreMasterItem[size];
		}
	};

	public long getGlobalStoreId() {
		return this.global_store_id_;
	}

	/**
	 * The setters change this item in place; a copy already written to a Parcel keeps the values
	 * it had then.
	 */
	public void setGlobalStoreId(long global_store_id) {
		this.global_store_id_ = global_store_id;
	}

	public String getName() {
		return this.name_;
	}

	public void setName(String name) {
		this.name_ = name;
	}

	public String getAddress() {
		return this.address_;
	}

	public void setAddress(String address) {
		this.address_ = address;
	}

	public String getPcode() {
		return this.pcode_;
	}

	public void setPcode(String pcode) {
		this.pcode_ = pcode;
	}

	public String getLocaleCode() {
		return this.locale_code_;
	}

	public void setLocaleCode(String locale_code) {
		this.locale_code_ = locale_code;
	}

	public String getTel() {
		return this.tel_;
	}

	public void setTel(String tel) {
		this.tel_ = tel;
	}

	public double getLatitude() {
		return this.latitude_;
	}

	public void setLatitude(double latitude) {
		this.latitude_ = latitude;
	}

	public double getLongitude() {
		return this.longitude_;
	}

	public void setLongitude(double longitude) {
		this.longitude_ = longitude;
	}

	public String getOpenHours() {
		return this.open_hours_;
	}

	public void setOpenHours(String open_hours) {
		this.open_hours_ = open_hours;
	}

	public String getWeekdayOpen() {
		return this.weekday_open_;
	}

	public void setWeekdayOpen(String weekday_open) {
		this.weekday_open_ = weekday_open;
	}

	public String getWeekdayClose() {
		return this.weekday_close_;
	}

	public void setWeekdayClose(String weekday_close) {
		this.weekday_close_ = weekday_close;
	}

	public String getWeekendOpen() {
		return this.weekend_open_;
	}

	public void setWeekendOpen(String weekend_open) {
		this.weekend_open_ = weekend_open;
	}

	public String getWeekendClose() {
		return this.weekend_close_;
	}

	public void setWeekendClose(String weekend_close) {
		this.weekend_close_ = weekend_close;
	}

	public String getHoliday() {
		return this.holiday_;
	}

	public void setHoliday(String holiday) {
		this.holiday_ = holiday;
	}

	public String getStoreType() {
		return this.store_type_;
	}

	public void setStoreType(String store_type) {
		this.store_type_ = store_type;
	}

	public String getProductClass() {
		return this.product_class_;
	}

	public void setProductClass(String product_class) {
		this.product_class_ = product_class;
	}

	public String getParking() {
		return this.parking_;
	}

	public void setParking(String parking) {
		this.parking_ = parking;
	}

	public String getParkingNumber() {
		return this.parking_number_;
	}

	public void setParkingNumber(String parking_number) {
		this.parking_number_ = parking_number;
	}

	public String getNewStore() {
		return this.new_store_;
	}

	public void setNewStore(String new_store) {
		this.new_store_ = new_store;
	}

	public String getTrainAccess() {
		return this.train_access_;
	}

	public void setTrainAccess(String train_access) {
		this.train_access_ = train_access;
	}

	public String getBusAccess() {
		return this.bus_access_;
	}

	public void setBusAccess(String bus_access) {
		this.bus_access_ = bus_access;
	}

	public String getCarAccess() {
		return this.car_access_;
	}

	public void setCarAccess(String car_access) {
		this.car_access_ = car_access;
	}

	public String getMessage() {
		return this.message_;
	}

	public void setMessage(String message) {
		this.message_ = message;
	}

	public String getMyStoreFlag() {
		return this.my_store_flag_;
	}

	public void setMyStoreFlag(String my_store_flag) {
		this.my_store_flag_ = my_store_flag;
	}

	public double getDistance() {
		return this.distance_;
	}

	/**
	 * Stored as given; nothing here converts units or rejects negative values.
	 */
	public void setDistance(double distance) {
		this.distance_ = distance;
	}
}
