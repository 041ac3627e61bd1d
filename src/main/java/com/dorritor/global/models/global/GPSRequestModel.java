/*
 * Checks on each call whether a location provider is on, and keeps only the application context so
 * the model does not hold on to an activity.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.location.LocationManager;

import com.dorritor.global.models.ModelBase;

/**
 * Whether the device can give a location (for countries that require the user's consent first).
 */
public class GPSRequestModel extends ModelBase {

    private final Context context_;

    public GPSRequestModel(Context context) {
        context_ = context.getApplicationContext();
    }

    /** @return true when GPS or the network location provider is on. */
    public boolean isGpsEnabled() {
        // A null LocationManager counts as no location; either provider being on is enough, so a
        // network-only setting also gives true.
        LocationManager lm = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
