/*
 * Wraps the my-store part of StoreLocatorDatabase. Every call does its database work on the
 * calling thread, reloads result_ with distances from the user's position, and posts the
 * notification to the main looper.
 */
package com.dorritor.global.modules.store_locator.my_store;

import android.os.Handler;
import android.os.Looper;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.StoreLocatorDatabase;
import com.dorritor.global.modules.store_locator.StoreLocatorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's my stores, kept in the my-store table of the store locator SQLite file (a master
 * download leaves them). Each call changes or reloads the list, then tells observers with a
 * Message on the main looper: msg_item (loaded), msg_db_insert (added), msg_db_delete (removed).
 */
public class MyStoreModel extends ModelBase {

    private final StoreLocatorDatabase db_;
    private final Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by each successful reload; getResult returns this list itself.
     */
    private List<StoreMasterItem> result_ = new ArrayList<StoreMasterItem>();

    public MyStoreModel(File db) {
        db_ = StoreLocatorDatabase.getInstance(db);
    }

    /**
     * @return the my stores, oldest registration first; never null.
     */
    public List<StoreMasterItem> getResult() {
        return result_;
    }

    /**
     * Checks the last loaded list, not the database, so the answer is only as fresh as the latest
     * reload.
     */
    public boolean isMyStore(long globalStoreId) {
        for (StoreMasterItem item : result_) {
            if (item.getGlobalStoreId() == globalStoreId) {
                return true;
            }
        }
        return false;
    }

    public void asyncLoadCache() {
        reloadAndNotify(R.id.msg_item);
    }

    /**
     * The my stores live on this device only, so a request reads them again.
     */
    public void asyncRequest() {
        reloadAndNotify(R.id.msg_item);
    }

    /**
     * Registers the stores of these global store ids (an empty array registers none).
     */
    public void asyncInsertMultiply(String[] ids) {
        try {
            // A failed insert is only logged; the list is still reloaded and msg_db_insert still
            // sent.
            db_.insertMyStores(ids);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        reloadAndNotify(R.id.msg_db_insert);
    }

    public void asyncDelete(long globalStoreId) {
        try {
            db_.deleteMyStore(globalStoreId);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        reloadAndNotify(R.id.msg_db_delete);
    }

    private void reloadAndNotify(final int what) {
        try {
            // If the query fails, result_ keeps its previous contents, but the notification is
            // still posted.
            List<StoreMasterItem> list = db_.queryMyStores();
            // Distances are set in metres, e.g. a store 0.01° of latitude away gets about 1112.
            float[] position = StoreLocatorUtils.getCurrentPosition();
            for (StoreMasterItem item : list) {
                item.setDistance(StoreLocatorUtils.distanceInMeters(position[0], position[1],
                        item.getLatitude(), item.getLongitude()));
            }
            result_ = list;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Posting delivers the notification on the main thread whatever thread made the call.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                notifyMessage(what, null);
            }
        });
    }
}
