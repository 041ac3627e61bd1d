/*
 * Declares one confirmation per detail button. Each receives the fragment, the store and the
 * action, and runs onOk only if the user agrees; not calling it leaves the action undone.
 */
package com.dorritor.global.modules.store_locator.store_detail;

import android.support.v4.app.Fragment;

import com.dorritor.global.models.gen.StoreMasterItem;

/**
 * Asks the user to confirm a button of the store detail; runs onOk when confirmed. Without one
 * installed (StoreLocatorModule.storeLocatorDialogListener) the buttons act at once.
 */
public interface StoreLocatorDialogListener {

    void confirmAddMyStore(Fragment parent, StoreMasterItem item, Runnable onOk);

    void confirmRemoveMyStore(Fragment parent, StoreMasterItem item, Runnable onOk);

    void confirmCall(Fragment parent, StoreMasterItem item, Runnable onOk);

    void confirmRouteFinder(Fragment parent, StoreMasterItem item, Runnable onOk);
}
