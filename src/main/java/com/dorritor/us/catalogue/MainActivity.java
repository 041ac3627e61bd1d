/*
 * Main screen of this app, built on the shared MainActivityBase. onCreate initialises
 * AppsFlyerUtil after the base setup, and onResume reports app activation to the Facebook SDK. The
 * start-up receiver it supplies waits for the base start-up sequence, then calls
 * replaceSanjikuFragment on COMPLETE and opens the tutorial otherwise. requestMobileApiLocalModel
 * extends the base requests with this app's own models, started one after another.
 */
package com.dorritor.us.catalogue;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.dorritor.global.MainActivityBase;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UpdateDeviceInfoModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.enews_letter.ENewsLetterApiModel;
import com.dorritor.global.modules.news.NewsApiModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.stores.GetBannerInfoModel;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModel;
import com.dorritor.global.story.FutureStory;
import com.dorritor.global.story.StoryManager;
import com.dorritor.us.catalogue.appsflyer.AppsFlyerUtil;

public class MainActivity extends MainActivityBase {

	/**
	 * ログ処理
	 */
	private DebugLogger logger_ = null;

	{
		logger_ = new DebugLogger(getClass(), "MainActivity");
	}

	/**
	 * on create処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger_.log("onCreate savedInstanceState=" + savedInstanceState);
		super.onCreate(savedInstanceState); // 継承元の処理は継承元へ
		// Runs after super.onCreate, so the base activity setup is done first.
		AppsFlyerUtil.initialize(getApplicationContext());
	}

	/*
	 * StartUpResultReceiverを通して、前処理シーケンスの制御を行います。
	 * @see StartUpResultReceiver
	 */
	@Override
	public StartUpResultReceiver getStartUpResultReceiver() {
		// 独自のnextSequenceを有するStartUpResultReceiverのサブクラスを返します。
		return new CustomStartUpResultReceiver(new android.os.Handler(), this);
	}

	private static class CustomStartUpResultReceiver extends StartUpResultReceiver {

		public CustomStartUpResultReceiver(android.os.Handler handler, MainActivityBase activity) {
			super(handler, activity);
		}

		@Override
		protected void nextSequence(FutureStory.SequenceState state, UserSettingsModel userSettings) {
			// Any state other than COMPLETE, including failures, leads to the tutorial.
			if (state == FutureStory.SequenceState.COMPLETE) {
				StoryManager.getInstance().replaceSanjikuFragment();
			} else {
				StoryManager.getInstance().openTutorialFragment(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("FACEBOOK_API", "FACEBOOK_API_GO!!!");
		// The application id passed to the SDK comes from a string resource.
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	};

	@Override
	protected void requestMobileApiLocalModel(ModelManager mm) {
		// The base models are requested before this app's additional ones.
		super.requestMobileApiLocalModel(mm);
		// Each request has its own try block, so a model that throws does not stop the requests
		// after it.
		try {
			StartModel startModel = mm.get(ModelKey.START);
			startModel.startRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			GetLayoutInfoModel layoutInfoModel = mm.get(ModelKey.GET_LAYOUT_INFO);
			layoutInfoModel.startRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			GetIconInfoModel iconInfoModel = mm.get(ModelKey.GET_ICON_INFO);
			iconInfoModel.startRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 1日1回UniqloCalendarAPIを呼び出すように対応
		UniqloCalendarModel calendarModel = mm.get(ModelKey.UNIQLO_CALENDAR);
		// The model's last-date check limits this call to once per day, using the stored user
		// coordinates. This block has no try, so an exception here ends the method before the
		// later requests start.
		if (calendarModel.isNeesRequestFromLastDate()) {
			final float lat = mm.getUserPreferences().getLatitude();
			final float lon = mm.getUserPreferences().getLongitude();
			// user.settingから座標を取ってくる
			calendarModel.startRequest(lat, lon);
			Log.d("UQWakeupAPI", "Request wakeupapi : lat:"+lat+" lon:"+lon);
		}
		else {
			Log.d("UQWakeupAPI", "You already requested api today!");
		}

		try {
			GetBannerInfoModel bannerInfoModel = mm.get(ModelKey.BANNER_INFO);
			bannerInfoModel.startRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			MyStoreModel myStoreModel = mm.get(ModelKey.MY_STORE);
			myStoreModel.asyncRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			NewsApiModel newsApiModel = mm.get(ModelKey.NEWS);
			newsApiModel.startRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			ENewsLetterApiModel eNewsLetterApiModel = mm.get(ModelKey.GetENewsLetter);
			eNewsLetterApiModel.startRequest();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			StartModel startModel = mm.get(ModelKey.START);
			// The store master is downloaded only if the START model already holds a result at
			// this point.
			if (startModel.getResult() != null) {
				StoreLocatorModel storeLocatorModel = ModelManager.getInstance().get(ModelKey.STORE_LOCATOR);
				storeLocatorModel.asyncDownloadStoreMaster();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			UpdateDeviceInfoModel updateDeviceInfoModel = ModelManager.getInstance().get(
					ModelKey.UPDATE_DEVICE_INFO);
			updateDeviceInfoModel.startRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
