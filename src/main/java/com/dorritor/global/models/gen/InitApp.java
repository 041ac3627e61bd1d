/*
 * Read-only holder of the device id and displayed user id; both stay 0 and null when unset.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the initApp api: the id the server keeps for this device.
 */
public class InitApp {
    private long device_id_;
    private String display_user_id_;

    public InitApp() {
    }

    public long getDeviceId() {
        return device_id_;
    }

    public String getDisplayUserId() {
        return display_user_id_;
    }
}
