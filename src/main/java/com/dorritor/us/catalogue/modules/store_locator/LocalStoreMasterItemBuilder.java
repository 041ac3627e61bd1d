/*
 * Formats store distances for this app's rows: in miles when configured, otherwise as the base
 * builder does.
 */
package com.dorritor.us.catalogue.modules.store_locator;

import android.content.Context;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreMasterItemBuilder;
import com.dorritor.us.catalogue.R;

import java.util.Locale;

/**
 * Store rows of this app: distances in miles or kilometres, as distance_display_type says.
 */
public class LocalStoreMasterItemBuilder extends StoreMasterItemBuilder {

    /**
     * The international mile in metres.
     */
    private static final double METERS_PER_MILE = 1609.344;

    public LocalStoreMasterItemBuilder() {
    }

    /**
     * @return e.g. "0.8mi" when distance_display_type is distance_display_type_mile, else "1.2km".
     */
    @Override
    public String toStringDistanceFromPosition(StoreMasterItem item) {
        Context context = ModelManager.getInstance().getApplicationContext();
        String type = GlobalConfig.getCurrentConfiguration().getDistanceDisplayType();
        // Any other type, including null, falls through to the base builder's format.
        if (context.getString(R.string.distance_display_type_mile).equals(type)) {
            // Example: 5000 m divided by 1609.344 is 3.107, shown as "3.1mi". Locale.US keeps a
            // dot as decimal separator whatever the device locale.
            return String.format(Locale.US, "%.1fmi", item.getDistance() / METERS_PER_MILE);
        }
        return super.toStringDistanceFromPosition(item);
    }
}
