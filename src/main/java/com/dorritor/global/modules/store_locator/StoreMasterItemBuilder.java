/*
 * Builds a store row's texts from a StoreMasterItem: its type labels, picked from a string array
 * by the index constants, and its distance. Labels are appended to the list the caller passes in.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Context;

import com.dorritor.global.R;
import com.dorritor.global.models.gen.StoreMasterItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Turns a store master row into the texts of a store row: its type labels and its distance.
 * An app may install its own subclass in StoreLocatorModule.storeMasterItemBuilder.
 */
public class StoreMasterItemBuilder {

    /** Indexes of R.array.store_locator_shoptypes_array. */
    protected static final int SHOP_TYPE_LARGE = 0;
    protected static final int SHOP_TYPE_HUGE = 1;
    protected static final int SHOP_TYPE_KIDS = 2;
    protected static final int SHOP_TYPE_BABY = 3;
    protected static final int SHOP_TYPE_PARKING = 4;
    protected static final int SHOP_TYPE_NEW = 5;

    public StoreMasterItemBuilder() {
    }

    /**
     * Appends the labels of the store's types (large or huge store, kids, baby, parking, new) in
     * the order of R.array.store_locator_shoptypes_array.
     */
    public void toListShopTypes(Context context, StoreMasterItem item, ArrayList<String> out) {
        String[] labels = context.getResources().getStringArray(R.array.store_locator_shoptypes_array);
        // At most one of these two labels is added.
        if ("1001".equals(item.getStoreType())) {
            out.add(labels[SHOP_TYPE_LARGE]);
        } else if ("1005".equals(item.getStoreType())) {
            out.add(labels[SHOP_TYPE_HUGE]);
        }
        // Wrapping in colons makes each test match a whole colon-separated code, e.g.
        // "10001:10002" becomes ":10001:10002:" and matches both, while "100021" matches neither;
        // a null class becomes "::" and matches nothing.
        String productClass = ":" + (item.getProductClass() != null ? item.getProductClass() : "") + ":";
        if (productClass.contains(":10002:")) {
            out.add(labels[SHOP_TYPE_KIDS]);
        }
        if (productClass.contains(":10001:")) {
            out.add(labels[SHOP_TYPE_BABY]);
        }
        if ("1".equals(item.getParking())) {
            out.add(labels[SHOP_TYPE_PARKING]);
        }
        if ("1".equals(item.getNewStore())) {
            out.add(labels[SHOP_TYPE_NEW]);
        }
    }

    /**
     * @return the distance in kilometres, e.g. "1.2km".
     */
    public String toStringDistanceFromPosition(StoreMasterItem item) {
        // Locale.US keeps the decimal point a dot on every device; e.g. 2500 m gives "2.5km".
        return String.format(Locale.US, "%.1fkm", item.getDistance() / 1000.0);
    }
}
