/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package com.dorritor.global.models.gen;

/**
 * Answer data of the updateDeviceInfo api; the app reads nothing of it.
 */
public class UpdateDeviceInfo {

    public UpdateDeviceInfo() {
    }
}
