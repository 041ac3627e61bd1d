package com.dorritor.global.models.gen;

/**
 * Answer data of the updateDeviceInfo api: how many of the sent fields were stored.
 */
public class UpdateDeviceInfo {
    private long device_id_;
    private int updated_fields_;

    public UpdateDeviceInfo() {
    }

    public long getDeviceId() {
        return device_id_;
    }

    public int getUpdatedFields() {
        return updated_fields_;
    }
}
