/*
 * Read-only holder of device id, displayed user id and zip code, which stay 0 and null when unset,
 * since no setter or constructor fills them.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the getUserInfo api.
 */
public class GetUserInfo {
    private long device_id_;
    private String display_user_id_;
    private String zip_code_;

    public GetUserInfo() {
    }

    public long getDeviceId() {
        return device_id_;
    }

    public String getDisplayUserId() {
        return display_user_id_;
    }

    public String getZipCode() {
        return zip_code_;
    }
}
