/*
 * Routes the route-finder button of the store detail tiles through the current configuration,
 * starting from the user's stored preferences.
 */
package com.dorritor.us.catalogue.modules.store_locator;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDetailTileContainer;

/**
 * Triple buttons of this app: the route finder opens the route from the user's position through
 * the local configuration (google_maps_rout_url_format).
 */
public class LocalStoreLocatorTripleButtonListener extends StoreLocatorDetailTileContainer.ButtonOnclickListener {

    public LocalStoreLocatorTripleButtonListener() {
    }

    @Override
    protected void openRouteFinder(StoreMasterItem item) {
        // The store's coordinates are narrowed to float for openRouteFinder. The rest of the route
        // lookup is left to the configuration.
        GlobalConfig.getCurrentConfiguration().openRouteFinder(ModelManager.getInstance().getUserPreferences(),
                (float) item.getLatitude(), (float) item.getLongitude());
    }
}
