/*
 * Immutable record used both for a barcode lookup answer and for a history row. The default
 * constructor gives result_code 0, so such an item reads as not found. get_datetime is in seconds
 * while DateTimeHandler takes milliseconds, so multiply by 1000 first: 1500000000 becomes
 * 1500000000000.
 */
package com.dorritor.global.models.gen;

/**
 * Answer of getItemInfo (an item looked up by its barcode), and one row of the barcode history.
 * result_code 1 means the item was found; otherwise result_message says why not. get_datetime is
 * in epoch seconds.
 */
public class GetItemInfo {

    private final int result_code_;
    private final String result_message_;
    private final String item_name_;
    private final String item_info_url_;
    private final String item_img_url_;
    /**
     * A long, so second counts past 2038 still fit.
     */
    private final long get_datetime_;

    public GetItemInfo() {
        this(0, null, null, null, null, 0);
    }

    public GetItemInfo(int result_code, String result_message, String item_name, String item_info_url, String item_img_url, long get_datetime) {
        this.result_code_ = result_code;
        this.result_message_ = result_message;
        this.item_name_ = item_name;
        this.item_info_url_ = item_info_url;
        this.item_img_url_ = item_img_url;
        this.get_datetime_ = get_datetime;
    }

    public int getResultCode() {
        return this.result_code_;
    }

    public String getResultMessage() {
        return this.result_message_;
    }

    public String getItemName() {
        return this.item_name_;
    }

    public String getItemInfoUrl() {
        return this.item_info_url_;
    }

    public String getItemImgUrl() {
        return this.item_img_url_;
    }

    public long getGetDatetime() {
        return this.get_datetime_;
    }
}
