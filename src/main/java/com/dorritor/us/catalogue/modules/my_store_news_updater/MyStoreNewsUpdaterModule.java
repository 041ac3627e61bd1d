/*
 * When the module loads, it registers a factory that attaches a store-news updater plugin to the
 * main activity. The store locator model, both store news models and the locator manager are
 * looked up once here. Every plugin the factory creates shares these same instances.
 */
package com.dorritor.us.catalogue.modules.my_store_news_updater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.MainActivityBase;
import com.dorritor.global.activities.ActivityPlugin;
import com.dorritor.global.activities.ActivityPluginFactory;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.us.catalogue.MainActivity;

public class MyStoreNewsUpdaterModule implements Module {

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		// Captured by the creator below, so plugins created for later activities reuse these same
		// objects.
		final StoreLocatorModel storeLocatorModel = ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
		final GetMystoreNewsModel myStoreNewsModelTypeHome = ModelManager.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME);
		final StoreLocatorManager storeLocatorManager = StoreLocatorManager.getInstance();
		final GetMystoreNewsModel myStoreNewsModelTypeInfo = ModelManager.getInstance().get(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_INFO);
		ActivityPluginFactory.getInstance().registerCreator(new ActivityPluginFactory.Creator() {

			@Override
			public ActivityPlugin create(Activity activity) {
				ActivityPlugin plugin;
				// Any other activity gets null instead of a plugin.
				if (activity instanceof MainActivity) {
					MainActivityBase mainActivity = (MainActivityBase) activity;
					plugin =  new MyStoreNewsUpdaterPlugin(mainActivity, storeLocatorModel, myStoreNewsModelTypeHome, storeLocatorManager, myStoreNewsModelTypeInfo);
				} else {
					plugin = null;
				}
				return plugin;
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		// DO NOTHING
		return false;
	}

	@Override
	public boolean onPushNotificationReceived(Bundle notification) {
		// DO NOTHING
		return false;
	}

}
