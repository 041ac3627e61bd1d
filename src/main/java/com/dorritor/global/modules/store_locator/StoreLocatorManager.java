/*
 * Holds the store locator's store lists in one process-wide instance and passes on the results
 * delivered to its Handler. initialize must run before getInstance. Searches are started through
 * the model with this object's Handler, and each result message's what code selects the array it
 * replaces. Lookups by store id store their result under the usage type carried in arg1, then
 * notify Observable observers with a new message that says whether anything was found. The
 * populate methods turn the current arrays into tiles for a fragment.
 */
package com.dorritor.global.modules.store_locator;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dorritor.global.R;
import com.dorritor.global.common.EnumUtil;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorSearchNavigationTileContainer;
import com.dorritor.global.tile.TileContainer;

import java.util.ArrayList;
import java.util.Observable;

public class StoreLocatorManager extends Observable implements Handler.Callback {

    /**
     * Set only by initialize; each call replaces any earlier instance.
     */
    private static StoreLocatorManager inst_ = null;
    private static String TAG = "StoreLocatorManager";
    
    /**
     * handleMessage stores this instead of a null result.
     */
    private static final StoreMasterItem[] EMPTY_ARRAY = new StoreMasterItem[0];
    
    private StoreLocatorModel model_;
    private Handler handler_;

    private StoreMasterItem[] searchResultItems_ = EMPTY_ARRAY;
    private StoreMasterItem[] itemsForSchema_ = EMPTY_ARRAY;
    private StoreMasterItem[] itemsForCampaign_ = EMPTY_ARRAY;
    /**
     * Near-store results, replaced by message code 1 and by setMasterItems.
     */
    public StoreMasterItem[] items_ = EMPTY_ARRAY;
    
    
    private StoreLocatorManager(StoreLocatorModel model) {
        super();
        this.model_ = model;
        // new Handler(this) binds to the calling thread's Looper, so handleMessage runs on the
        // thread that called initialize.
        this.handler_ = new Handler(this);
    }

    public static StoreLocatorManager getInstance() {
        if (inst_ == null) {
            // Thrown until initialize has been called.
            throw new IllegalStateException();
        }
        return inst_;
    }
    
    public static StoreLocatorManager initialize(StoreLocatorModel model) {
        inst_ = new StoreLocatorManager(model);
        return inst_;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Code 1 replaces the near-store list, 2 the search results, and 3 carries a store-id
        // lookup; other codes are ignored.
        switch(msg.what) {
        case 1:
            items_ = (msg.obj == null)? EMPTY_ARRAY: (StoreMasterItem[]) msg.obj;
            break;
        case 2:
            searchResultItems_ = (msg.obj == null)? EMPTY_ARRAY: (StoreMasterItem[]) msg.obj;
            break;
        case 3:
            Log.d(TAG, "handle message.");
            // arg1 holds the ordinal of the UsageType the lookup was started with.
            StoreLocatorModel.UsageType usageType = EnumUtil.fromOrdinal(StoreLocatorModel.UsageType.class, msg.arg1);
            switch (usageType) {
            case MY_STORE_CAMPAIGN:
                // A null or empty array is stored as EMPTY_ARRAY.
                setItemsForCampaign(((msg.obj == null) || ((StoreMasterItem[]) msg.obj).length == 0)? EMPTY_ARRAY: (StoreMasterItem[]) msg.obj);
                
                break;
            case STORE_DETAIL_SCHEMA_PARAM:
                setItemsForSchema(((msg.obj == null) || ((StoreMasterItem[]) msg.obj).length == 0)? EMPTY_ARRAY: (StoreMasterItem[]) msg.obj);
                
                break;
            default:
                // Other usage types are consumed without storing anything or notifying.
                return true;
            }

            // Observable sends nothing unless setChanged precedes notifyObservers.
            this.setChanged();
            // Example: an empty result yields R.id.msg_no_item; the new message keeps the original
            // arg1 and arg2, so observers can tell which usage type it answers.
            int msgId = ((msg.obj == null) || ((StoreMasterItem[]) msg.obj).length == 0)? R.id.msg_no_item: R.id.msg_item;
            this.notifyObservers(Message.obtain(handler_, msgId, msg.arg1, msg.arg2));
            break;
        }
        // Every message is reported as handled.
        return true;
    }
    
    public void searchNearStores() {
        // Asynchronous: the results replace items_ later, through handleMessage.
        model_.searchNearStores(handler_);
    }
    
    public void searchStoreWithStoreId(long storeId, StoreLocatorModel.UsageType usageType) {
        model_.searchWithGlobalStoreId(storeId, handler_, usageType);
    }
    
    public void populateSearchResult(Fragment parentFragment, ArrayList<TileContainer> result) {
        // Adds one tile per stored search result after anything already in result.
        for (StoreMasterItem item : searchResultItems_) {
            StoreLocatorTileContainer tile = new StoreLocatorTileContainer(parentFragment, item);
            result.add(tile);
        }
    }
    
    public void populateTileContainer(Fragment parentFragment, ArrayList<TileContainer> result) {
        // The search is not waited for, so the tiles below use items_ as it stands now, such as
        // results from an earlier search.
        searchNearStores();
        
        result.add(new StoreLocatorSearchNavigationTileContainer(parentFragment));
        result.add(new StoreLocatorMapTileContainer(parentFragment));
        
        // At most five store tiles follow the navigation and map tiles.
        final int limit = 5;
        int count = 0;
        for (StoreMasterItem item : items_) {
            if (count >= limit) {
                break;
            }
            StoreLocatorTileContainer tile = new StoreLocatorTileContainer(parentFragment, item);
            result.add(tile);
            count++;
        }
    }

    public void setMasterItems(StoreMasterItem[] items) {
        this.items_ = items;
    }
    
    public StoreMasterItem[] getItemsForSchema() {
        return itemsForSchema_;
    }

    public void setItemsForSchema(StoreMasterItem[] itemsForSchema_) {
        this.itemsForSchema_ = itemsForSchema_;
    }

    public StoreMasterItem[] getItemsForCampaign() {
        return itemsForCampaign_;
    }

    public void setItemsForCampaign(StoreMasterItem[] itemsForCampaign_) {
        this.itemsForCampaign_ = itemsForCampaign_;
    }
    
}
