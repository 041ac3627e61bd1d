/*
 * Keeps the user's stored latitude and longitude current from Android location providers. A lazily
 * created singleton holds a context and one listener. updateUserLocation saves each enabled
 * provider's last known fix at once, then asks every enabled provider for one fresh fix on the
 * main looper. Fixes from either path go through saveLocation, which commits both coordinates in
 * one settings edit and then notifies the user-registration model.
 */
package com.dorritor.global.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;

public class CustomLocationManager {
    private static final String TAG = "CustomLocationManager";
    /**
     * Static and set only by the constructor, so it keeps the context from the first getInstance
     * call.
     */
    private static Context context_;

    // ============== Singleton Methods and Variables ================================
    private static CustomLocationManager inst_ = null;

    private CustomLocationManager(Context context) {
        context_ = context;
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static CustomLocationManager getInstance(Context context) {
        if (inst_ == null) {
            inst_ = new CustomLocationManager(context);
        }
        return inst_;
    }
    // ============== End Singleton Methods and Variables ===========================

    private CustomLocationListener listener_ = new CustomLocationListener();

    public void updateUserLocation() {
        LocationManager locationManager = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Cancels requests still pending from an earlier call before new ones are made with
            // the same listener.
            locationManager.removeUpdates(getListener());

            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // Cached fixes are stored at once; with several providers, each later
                    // provider's fix overwrites the one before it.
                    saveLocation(location);
                }

                // One request per enabled provider, each delivered through saveLocation, so
                // whichever fix arrives last is what stays stored.
                locationManager.requestSingleUpdate(provider, getListener(), context_.getMainLooper());
            }
        }
    }

    public void stopUpdateUserLocation() {
        Log.d(TAG, "stopUpdateUserLocation");
        if (getListener() != null) {
            LocationManager locationManager = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(getListener());
        }
    }

    public void clearLocation() {
        // Uses the same settings write as saveLocation but does not notify the registration model.
        setLocation(GlobalConfig.defaultLocation.getLatitude(), GlobalConfig.defaultLocation.getLongitude());
    }

    /**
     * Static nested class, so it holds no reference to the manager; only location changes are
     * acted on.
     */
    protected static class CustomLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "LocationListener#onLocationChanged");
            saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    public static void saveLocation(Location location) {
        // Narrowing to float keeps about seven significant digits; near 35 degrees adjacent floats
        // are roughly 0.0000038 degrees apart.
        setLocation((float) location.getLatitude(), (float) location.getLongitude());
        UserRegistrationModel userRegistrationModel = ModelStore.get(ModelKey.USER_REGISTRATION);
        userRegistrationModel.receiveLocation();
    }

    /**
     * Both coordinates share one editor and a single commit, so they are persisted together.
     */
    private static void setLocation(float latitude, float longitude) {
        UserSettingsModel userPreferences = ModelManager.getInstance().getUserPreferences();
        UserSettingsModel.Editor userPreferencesEditor = userPreferences.edit();
        userPreferences.setLatitude(latitude, userPreferencesEditor);
        userPreferences.setLongitude(longitude, userPreferencesEditor);
        userPreferencesEditor.commit();
    }

    public CustomLocationListener getListener() {
        return listener_;
    }

    public void setListener(CustomLocationListener listener) {
        this.listener_ = listener;
    }
}
