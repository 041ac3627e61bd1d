/*
 * Static helpers for the store lists: the user's position from the settings, great-circle
 * distances, a nearest-first sort that also writes each item's distance, and the opening-hours
 * text.
 */
package com.dorritor.global.modules.store_locator;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.UserSettingsModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Texts and distances of the store rows.
 */
public class StoreLocatorUtils {

    private static final double EARTH_RADIUS_IN_METERS = 6371000.0;

    /** Used when the row has no uq_text format: weekday hours only. */
    private static final String DEFAULT_SERVICE_TIME_FORMAT = "%1$s - %2$s";

    private StoreLocatorUtils() {
    }

    /**
     * @param format takes the weekday open and close times, then the weekend ones, e.g.
     *               "Mon-Fri %1$s-%2$s / Sat-Sun %3$s-%4$s"
     * @return "" when the store has no weekday hours.
     */
    public static String getServiceTime(String format, StoreMasterItem item) {
        // Weekday hours are required; missing weekend hours fall back to the weekday ones, e.g.
        // weekday 10:00 and 21:00 with no weekend values fill the four slots with 10:00, 21:00,
        // 10:00, 21:00.
        if (item.getWeekdayOpen() == null || item.getWeekdayClose() == null) {
            return "";
        }
        String weekendOpen = (item.getWeekendOpen() != null) ? item.getWeekendOpen() : item.getWeekdayOpen();
        String weekendClose = (item.getWeekendClose() != null) ? item.getWeekendClose() : item.getWeekdayClose();
        // The default format uses only the first two arguments, and String.format ignores the
        // rest.
        return String.format((format != null) ? format : DEFAULT_SERVICE_TIME_FORMAT,
                item.getWeekdayOpen(), item.getWeekdayClose(), weekendOpen, weekendClose);
    }

    /**
     * @return {latitude, longitude} of the user as the settings hold it, or the default location
     *         of the configuration when the settings hold none (0, 0).
     */
    public static float[] getCurrentPosition() {
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        float lat = pref.getLatitude();
        float lon = pref.getLongitude();
        // Exactly (0, 0) is read as no stored position; without a default location the result
        // stays (0, 0).
        if (lat == 0.0f && lon == 0.0f && GlobalConfig.defaultLocation != null) {
            lat = GlobalConfig.defaultLocation.getLatitude();
            lon = GlobalConfig.defaultLocation.getLongitude();
        }
        return new float[] { lat, lon };
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distanceInMeters(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula on a sphere; e.g. 0.01° of latitude at the same longitude comes to
        // about 1112 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_IN_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Sets each item's distance from the user's position and sorts the list nearest first.
     */
    public static void sortByDistanceFromCurrentPosition(List<StoreMasterItem> items) {
        // The position is read once so that every item is measured from the same point.
        float[] position = getCurrentPosition();
        for (StoreMasterItem item : items) {
            item.setDistance(distanceInMeters(position[0], position[1], item.getLatitude(), item.getLongitude()));
        }
        // Sorts in place; Collections.sort is stable, so stores at equal distances keep their
        // query order.
        Collections.sort(items, new Comparator<StoreMasterItem>() {
            @Override
            public int compare(StoreMasterItem a, StoreMasterItem b) {
                return Double.compare(a.getDistance(), b.getDistance());
            }
        });
    }
}
