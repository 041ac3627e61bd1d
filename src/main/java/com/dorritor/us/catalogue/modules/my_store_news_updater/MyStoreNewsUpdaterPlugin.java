/*
 * Runs the store-news update for the main activity. When app start-up asks for the local model,
 * the plugin starts the state machine, which searches near stores and receives the result on the
 * main thread. It then requests home news for the flagged store and info news. Start-up events
 * reach the machine through the listener, and the machine calls back through action_. onStop
 * returns the machine to STOPPED, so the next start-up request searches again.
 */
package com.dorritor.us.catalogue.modules.my_store_news_updater;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.MainActivityBase;
import com.dorritor.global.activities.SimpleActivityPlugIn;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.modules.mystore_news.GetMystoreNewsModel;
import com.dorritor.global.modules.store_locator.StoreLocatorManager;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.story.AppStartUpEventListener;
import com.dorritor.global.story.SimpleAppStartUpEventListener;

import java.io.IOException;

import org.json.JSONException;

public class MyStoreNewsUpdaterPlugin extends SimpleActivityPlugIn {
	/**
	 * Shared empty array used when the search reports no items, so invokeDoneLogic can loop
	 * without a null check.
	 */
	private static final StoreMasterItem[] EMPTY_ITEMS = new StoreMasterItem[] {};

	private final StoreLocatorManager storeLocatorManager_;
	private final StoreLocatorModel storeLocatorModel_;
	private final GetMystoreNewsModel myStoreNewsModelTypeHome_;
	private final MyStoreNewsUpdaterFsm fsm_;
	/**
	 * Written by the machine just before it enters DONE, and read by invokeDoneLogic.
	 */
	private StoreMasterItem[] masterItems_;

	private final MainActivityBase mainActivity_;
	private final GetMystoreNewsModel myStoreNewsModelTypeInfo_;

	public MyStoreNewsUpdaterPlugin(MainActivityBase mainActivity, StoreLocatorModel storeLocatorModel, GetMystoreNewsModel myStoreNewsModelTypeHome, StoreLocatorManager storeLocatorManager, GetMystoreNewsModel myStoreNewsModelTypeInfo) {
		mainActivity_ = mainActivity;
		storeLocatorModel_ = storeLocatorModel;
		myStoreNewsModelTypeHome_ = myStoreNewsModelTypeHome;
		storeLocatorManager_ = storeLocatorManager;
		myStoreNewsModelTypeInfo_ = myStoreNewsModelTypeInfo;
		
		// action_ is set by an instance field initializer, which runs before this constructor
		// body, so it is not null here.
		fsm_ = new MyStoreNewsUpdaterFsm(action_);
		fsm_.setDebugFlag(false);
		fsm_.enterStartState();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so start-up events reach the machine only
		// between those calls.
		mainActivity_.getAppStartUpEventListenerHub().addListener(appStartUpEventListener_);
	}
	
	@Override
	public void onStop(){
		// Returns the machine to STOPPED so the next start can run a fresh search; a search result
		// that arrives later is ignored.
		fsm_.stop();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		mainActivity_.getAppStartUpEventListenerHub().removeListener(appStartUpEventListener_);
		super.onDestroy();
	}

	private AppStartUpEventListener appStartUpEventListener_ = new SimpleAppStartUpEventListener() {
		@Override
		public void requestMobileApiLocalModel() {
			// Ignored unless the machine is STOPPED and store news is available.
			fsm_.start();
		}
		
		@Override
		public void notifyFatalError() {
			// Moves the machine to ERROR unless it is STOPPED or already in ERROR.
			fsm_.notifyError();
		}
	};
	
	private MyStoreNewsUpdaterAction action_ = new MyStoreNewsUpdaterAction() {

		@Override
		public void invokeNearStoresSearching() {
			try {
				// The result arrives asynchronously through handler_; if this call throws, the
				// machine stays in SEARCHING_NEAR_STORE until a stop or error event.
				storeLocatorModel_.searchNearStores(handler_);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public boolean isStoreNewsAvailable() {
			return GlobalConfig.isStoreNewsAvailable();
		}

		@Override
		public void setStoreMasterItem(StoreMasterItem[] items) {
			MyStoreNewsUpdaterPlugin.this.masterItems_ = items;
		}

		@Override
		public void invokeDoneLogic() {
			// Only the first item flagged "1" gets a home news request; with no flagged item or an
			// empty list, only the info request is sent.
			for (StoreMasterItem item : masterItems_) {
				if (TextUtils.equals(item.getMyStoreFlag(), "1")) {
					requestStoreNewsModelTypeHome(item);
					break;
				}
			}
			
			requestStoreNewsModelTypeInfo();
		}
	};

	private Handler.Callback callback_ = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = false;
			switch (msg.what) {
			// Near store search finished
			case 1:
				// A null result becomes the empty array, so both the manager and the machine
				// receive a non-null array.
				StoreMasterItem[] items = msg.obj != null ? ((StoreMasterItem[]) msg.obj) : EMPTY_ITEMS;
				storeLocatorManager_.setMasterItems(items);
				
				// Runs synchronously, so the requests DONE makes are issued from inside this
				// handler call.
				fsm_.doneNearStoresSearching(items);
				handled = true;
				break;
			}

			// Any other message code returns false and is left unhandled.
			return handled;
		}
	};

	/**
	 * callback_ is initialized first because it is declared above; the main looper keeps search
	 * results on the UI thread.
	 */
	private final Handler handler_ = new Handler(Looper.getMainLooper(), callback_);

	private void requestStoreNewsModelTypeHome(StoreMasterItem item) {
		try {
			myStoreNewsModelTypeHome_.startRequest(item.getGlobalStoreId());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void requestStoreNewsModelTypeInfo() {
		try {
			// Info news is requested with id 0 rather than with a store id.
			myStoreNewsModelTypeInfo_.startRequest(0L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
