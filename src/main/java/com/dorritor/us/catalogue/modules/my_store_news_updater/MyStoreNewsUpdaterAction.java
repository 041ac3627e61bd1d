/*
 * Callbacks the store-news state machine makes into its owner: search, check availability, keep
 * results, finish.
 */
package com.dorritor.us.catalogue.modules.my_store_news_updater;

import com.dorritor.global.models.gen.StoreMasterItem;

public interface MyStoreNewsUpdaterAction {
	void invokeNearStoresSearching();
	boolean isStoreNewsAvailable();
	void setStoreMasterItem(StoreMasterItem[] items);
	void invokeDoneLogic();
}
