/*
 * Prepares the user's my-store ids for pages by building a javascript: URL that writes them as a
 * JSON array into localStorage and then calls the page's notifyMyStoreIdsWritten hook, if the page
 * defines one. asyncGetMyStore starts at most one MyStoreModel request at a time. When that model
 * reports msg_item during a request, this model clears its flag and passes msg_item on to its own
 * observers, which can then load getLocalStorageUpdateJS. shouldWriteMyStoreIdsToLocalStorage
 * limits this to urls that match the domain patterns in the start model's result.
 */
package com.dorritor.global.modules.generic_webview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorritor.global.R;
import com.dorritor.global.common.UrlFormatUtil;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

/**
 * Writes the my store ids into the web view's local storage.
 */
public class LocalStorageMystoreModel extends ModelBase {

    private static final String LOCAL_STORAGE_KEY_MYSTORE = "mystore_ids";
    /**
     * The first %s takes the key and the second takes the array text. For example, an array
     * printed as [1,2] is placed between single quotes, so the page stores it as the string
     * "[1,2]".
     */
    private static final String LOCAL_STORAGE_UPDATE_JS =
                    "javascript:"
                            + "window.localStorage.setItem('%s', '%s');"
                            + "window.localStorage.setItem('native_app', 'uqapp');"
                            + "var MOBILEAPP = MOBILEAPP || {};"
                            + "if(MOBILEAPP.notifyMyStoreIdsWritten){"
                            + "MOBILEAPP.notifyMyStoreIdsWritten();"
                            + "}";

    private static final String TAG = "LocalStorageMystoreModel";
    private Handler handler_ = new Handler(this);
    private MyStoreModel myStoreModel_;
    private StartModel startModel_;

    /**
     * True from asyncGetMyStore until the store model's msg_item arrives; while it is true,
     * further asyncGetMyStore calls start no request.
     */
    private boolean getMyStoreRequesting_;

    public LocalStorageMystoreModel(MyStoreModel myStoreModel) {
        getMyStoreRequesting_ = false;
        startModel_ = ModelStore.get(ModelKey.START);
        myStoreModel_ = myStoreModel;
        // The observer is registered once, in the constructor, for the life of this model.
        myStoreModel_.addObserver(new LoadMyStoreCacheObserver());
    }

    public boolean shouldWriteMyStoreIdsToLocalStorage(String url) {
        // The pattern is read from the start model's result on every call, so later changes to
        // that result apply.
        String patternString = startModel_.getResult().getLocalstorageDomain();
        return UrlFormatUtil.isUrlWithDomainPatterns(url, patternString);
    }

    public boolean isMyStoreEmpty() {
        return myStoreModel_.getResult().isEmpty();
    }

    public void asyncGetMyStore() {
        if (!isGetMyStoreRequesting()) {
            getMyStoreRequesting_ = true;
            myStoreModel_.asyncRequest();
        }
    }

    public boolean isGetMyStoreRequesting() {
        return getMyStoreRequesting_;
    }

    public String getLocalStorageUpdateJS() {
        return String.format(LOCAL_STORAGE_UPDATE_JS, LOCAL_STORAGE_KEY_MYSTORE, getStoreNumberArray().toString());
    }

    public class LoadMyStoreCacheObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message)data;
            // Any other message leaves the flag set, so asyncGetMyStore keeps doing nothing until
            // an msg_item arrives.
            if (msg.what == R.id.msg_item) {
                // Only when a request from this model is in progress.
                if (isGetMyStoreRequesting()) {
                    getMyStoreRequesting_ = false;
                    // java.util.Observable notifies observers only after setChanged, so this call
                    // must come before notifyObservers.
                    setChanged();
                    // Notifies to the observers to reflect the data.
                    notifyObservers(Message.obtain(handler_, R.id.msg_item));
                }
            }
        }
    }

    public JSONArray getStoreNumberArray() {
        // The ids follow the order of the store model's result; an empty result gives "[]".
        JSONArray storeNumberArray = new JSONArray();
        for (StoreMasterItem model : myStoreModel_.getResult()) {
            storeNumberArray.put(model.getGlobalStoreId());
        }
        Log.d(TAG , "store_ids:" + storeNumberArray.toString());
        return storeNumberArray;
    }
}
