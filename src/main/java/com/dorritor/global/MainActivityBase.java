/*
 * Runs the app's single main screen. onCreate shows the splash screen, starts
 * UniqloAppliStartUpService with a ResultReceiver, and builds the activity plugins. The service's
 * result code then sets initialized_, triggers the mobile API calls and opens either the main
 * screen or the tutorial, or shows a retry dialog. Lifecycle callbacks pass to the plugin list,
 * the StoryManager application state, location updates, cookie sync and the analytics flush.
 * Incoming intents, at creation and later, are filtered by scheme and host before they become a
 * FutureStory or are taken by a module.
 */
package com.dorritor.global;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.dorritor.global.activities.ActivityPlugin;
import com.dorritor.global.activities.ActivityPluginFactory;
import com.dorritor.global.activities.ActivityPluginList;
import com.dorritor.global.analytics.AnalyticsGAUtility;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.CustomLocationManager;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.UniqloAppliStartUpService;
import com.dorritor.global.models.global.GPSRequestModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.user_registration.UserRegistrationModel;
import com.dorritor.global.story.AppStartUpEventListenerHub;
import com.dorritor.global.story.FutureStory;
import com.dorritor.global.story.StoryManager;
import com.yumemi.ja.push.PushManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Basic main activity.
 */
public class MainActivityBase extends FragmentActivity {

	protected final static int CODE_ACTIVITY_GPS = 256;

	private DebugLogger logger_ = new DebugLogger(getClass(), "MainActivityBase");

	/**
	 * Becomes true in proceedRegularStep, or through setInitialized, and gates requestMobileApi.
	 */
	private boolean initialized_ = false;
	
	/**
	 * True only between onResume and onPause, so other code can check whether the screen is in the
	 * foreground.
	 */
	private boolean isActivityResumed_ = false;
	
	/**
	 * Holds the plugins built in onCreate; each lifecycle callback below is forwarded to every
	 * plugin through this list.
	 */
	private final ActivityPluginList activityPlugin_ = new ActivityPluginList();
	
	private final AppStartUpEventListenerHub appStartUpEventListenerHub_ = new AppStartUpEventListenerHub();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger_.log("onCreate savedInstanceState=" + savedInstanceState);

		super.onCreate(savedInstanceState);

		CookieSyncManager.createInstance(this);

		FragmentManager.enableDebugLogging(false);
		
		DisplayAttributes.getInstance().resetAttributes(getWindowManager());

		setContentView(R.layout.main);
		
		IoThread.getInstance().run();

		//Initialize layout states.
		StoryManager.getInstance().setGlobalApplicationEventHandler(getGlobalApplicationEventHandler());
		// Marks the main fragment as not yet created and puts up the splash screen before start-up
		// begins.
		StoryManager.getInstance().setMainFragmentCreated(false);
		StoryManager.getInstance().replaceSplashScreen();

		StoryManager.getInstance().setSequenceState(FutureStory.SequenceState.START);
		// The service reports back through the receiver in the "result" extra; onReceiveResult
		// then drives the rest of start-up.
		Intent intent = new Intent(getApplicationContext(), UniqloAppliStartUpService.class);

        intent.putExtra("result", getStartUpResultReceiver());
        startService(intent);

        ModuleManager.getInstance().dispatchOnCreate(savedInstanceState);
        
		PushManager.getInstance().start();

		// Handles the launch intent as well; later intents arrive through onNewIntent.
		handleIntentReceived(getIntent());

		//register all plugins to list.
		for (ActivityPluginFactory.Creator creator : ActivityPluginFactory.getInstance().getCreators()) {
		    // A creator may return null, and such plugins are skipped, so the list holds only real
		    // instances before their onCreate runs.
		    ActivityPlugin plugin = creator.create(this);
		    if(plugin != null) {
		        activityPlugin_.getActivityPlugins().add(plugin);
		    }
		}
		activityPlugin_.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger_.log("onSaveInstanceState");

		// Puts a fixed key/value pair in the bundle before the superclass saves its own state, so
		// outState always holds at least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		logger_.log("onNewIntent intent=" + intent.toUri(0));

		super.onNewIntent(intent);

		Log.d("NewIntent", "onNewIntent data : " + intent.getData());
		handleIntentReceived(intent);
		activityPlugin_.onNewIntent(intent);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		DisplayAttributes.getInstance().resetAttributes(getWindowManager());
	}

	@Override
	protected void onStart() {
		logger_.log("onStart");
		try {
            // Exceptions of these two types from the superclass start are printed and ignored, so
            // the rest of onStart still runs.
            super.onStart();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // On a fresh activity initialized_ is still false, so this call does nothing until
        // start-up has finished; it takes effect when the screen returns from the background.
        if(ModelManager.getInstance().getUserPreferences().getInitState() == UniqloAppliStartUpService.InitState.DONE) {
            requestMobileApi();
        }

        //applicationのバックグラウンドからの起動
        //setコマンドを呼んだらactiveのflagをtrueにする
		StoryManager.getInstance().setApplicationState(FutureStory.ApplicationState.ACTIVE);
		
		PushManager.getInstance().downloadPushSetting();
		
        // activityPluginのイベントをkick
        activityPlugin_.onStart();
	}

	@Override
	protected void onResume() {
		logger_.log("onResume");
		super.onResume();
		// Set after super.onResume and before the plugins run, so plugins see the activity as
		// resumed.
		isActivityResumed_ = true;
		CookieSyncManager.getInstance().startSync();

		// Resets the manual-update dialog flag when the day has changed since the last check.
		deleteOldUpdateInfo();

		// Check GPS Permission -> Location control
		boolean gpsEnable = true;
		// When GPS permission is not required, location updates always start; otherwise the
		// GPS_REQUIRED model decides.
		if (GlobalConfig.isGpsPermissionRequired()) {
			GPSRequestModel gpsModel = ModelStore.get(ModelKey.GPS_REQUIRED);
			gpsEnable = gpsModel.isGpsEnabled();
		}
		if (gpsEnable) {
			// GPS permission granted
			CustomLocationManager.getInstance(getApplicationContext()).updateUserLocation();
		}
        // activityPluginのイベントをkick
        activityPlugin_.onResume();
	}

	@Override
	protected void onPause() {
		logger_.log("onPause");
		// Cleared before the plugins are told, so plugins never see a paused activity as resumed.
		isActivityResumed_ = false;
        // activityPluginのイベントをkick
        activityPlugin_.onPause();
		CookieSyncManager.getInstance().stopSync();

		CustomLocationManager.getInstance(getApplicationContext()).stopUpdateUserLocation();

		super.onPause();
	}

	/**
	 * アプリケーションstopは終了ではなくバックグラウンドへ移動を意味する。
	 *
	 */
	@Override
	protected void onStop() {
		logger_.log("onStop");

		super.onStop();

        // activityPluginのイベントをkick
        activityPlugin_.onStop();

        //applicationのバックグラウンドへの移動
        //setコマンドを呼んだらactiveのflagをfalseにする
		StoryManager.getInstance().setApplicationState(FutureStory.ApplicationState.INACTIVE);
		
		
		// メモリ献策の為、画面が見えなくなったときにはimage managerをクリア
		ImageManager imgMan = ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
		// Dropping cached images here frees memory whenever the screen is hidden; they must be
		// reloaded on return.
		imgMan.clear();

		try {
            // Pending analytics are flushed each time the app goes to the background; failures are
            // only printed.
            AnalyticsManager.getInstance().sendToServer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * アプリケーションの終了を意味する。
	 */
	@Override
	protected void onDestroy() {
		logger_.log("onDestroy");

        // activityPluginのイベントをkick
        activityPlugin_.onDestroy();

		try {
			// Stops the IO thread started in onCreate; an interruption while waiting is printed
			// and destruction goes on.
			IoThread.getInstance().stop();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
	    logger_.log("onBackPressed");
	    // A finishing activity ignores Back entirely; otherwise exceptions from the default
	    // handling are printed, and the plugins are still told afterwards.
	    if(!isFinishing()) {
	        try {
	            super.onBackPressed();
	        } catch(Exception ex) {
	            ex.printStackTrace();
	        }
	        // activityPluginのイベントをkick
	        activityPlugin_.onBackPressed();
	    }

	}


	/**
	 * @return start-up event listener hub.
	 */
	public AppStartUpEventListenerHub getAppStartUpEventListenerHub() {
	    return appStartUpEventListenerHub_;
	}

    /**
     * @return activity plugin list.
     */
    public ActivityPluginList getActivityPlugin() {
        return activityPlugin_;
    }

    /**
     * query mobile api request.
     */
    public final void requestMobileApi() {
        // Both conditions must hold: start-up has succeeded and the activity is not finishing.
        if(isInitialized() && !isFinishing()) {
            final ModelManager mm = ModelManager.getInstance();
            //start api の呼び出し
            requestMobileApiLocalModel(mm);

            // Logs the start event, then sends it at once together with anything else queued.
            AnalyticsManager.ALOG("/start/", null);
            // start時に一度だけModelPOST送信
            try {
                AnalyticsManager.getInstance().sendToServer();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The listener hub is told last, after the local request hook and the analytics send.
            getAppStartUpEventListenerHub().requestMobileApiLocalModel();
        }
    }

	    /**
	     * all common api request
	     * @param mm
	     */
    protected void requestMobileApiLocalModel(ModelManager mm) {
	}

	protected void handleIntentReceived(Intent intent) {
		if(intent != null) {
			int pushId = intent.getIntExtra("push_id", 0);
			if (pushId > 0) {
				PushManager.getInstance().checkPushConversion(pushId);

				// push_id を GA に送信する
				AnalyticsParams params = new AnalyticsParams();
				params.add("push_id", pushId);
				new AnalyticsGAUtility().sendGoogleAnalytics("/push/", params);
			}
		}

		// Intents with no data string stop here, after only the push handling.
		if (intent != null && intent.getDataString()!=null) {
            String schema = intent.getDataString();
            //http/https schemaでは、許可されたホスト以外は何もせず終了
            if(MainActivityBase.checkHttp(schema)) {
                String host = Uri.parse(schema).getHost();
                if(host == null || ! MainActivityBase.checkHost(host)) {
                    return;
                }
            }
            //url パラメータは http/https かつ許可されたホストの場合のみ受け付ける
            Uri uri = Uri.parse(intent.getDataString());
            // Opaque URIs such as "mailto:x" are not hierarchical and cannot carry query
            // parameters, so the url check is skipped for them.
            if (uri.isHierarchical()) {
            	String argUrl = uri.getQueryParameter("url");
            	if (argUrl != null) {
            		if (!MainActivityBase.checkHttp(argUrl)) {
            			return;
            		}
            		String host = Uri.parse(argUrl).getHost();
            		if (host == null || !MainActivityBase.checkHost(host)) {
            			return;
            		}
            	}
            }
            // A module that handles the intent returns true; only otherwise is the URI saved as
            // the next story to show.
            if(!ModuleManager.getInstance().dispatchOnNewIntent(intent)) {
                FutureStory story = new FutureStory(intent.getDataString(), FutureStory.ApplicationState.ACTIVE, FutureStory.SequenceState.COMPLETE, true);
                StoryManager.getInstance().setFutureStory(story);
            }
		}
	}


	/**
	 * check http schema
	 * @param schema
	 * @return
	 */
	public static boolean checkHttp(String schema) {
	    return schema.startsWith("http://") || schema.startsWith("https://");
	}

	/**
	 * check host valid
	 * @param host
	 * @return
	 */
	public static boolean checkHost(String host) {
	    // Accepts the bare domain and any number of subdomain labels, e.g. "fashionstore.example"
	    // and "a.b.fashionstore.example"; the match covers the whole host.
	    return host.matches("^(.*\\.)?fashionstore.example$");
	}

	/**
	 * Sets the "manual update dialog displayed" flag and commits it at once.
	 */
	protected static void setManualUpdateInfo() {
		UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();

		// Updateダイアログ表示フラグを立てる
		UserSettingsModel.Editor editor = pref.edit();
		pref.setManualUpdateDialogDisplayed(true, editor);
		editor.commit();
	}

	/**
	 * Compares year, month and day of the stored last-check time with now in the default time
	 * zone. If any differs the displayed flag is cleared; a stored value of 0 is treated as 1970,
	 * so it is cleared as well.
	 */
	protected static void deleteOldUpdateInfo() {
		UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
		long milliseconds = pref.getManualUpdateLastChecked();
		Calendar date = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		date.setTimeInMillis(milliseconds);

		// Updateチェックの日付が年月日違う場合は、削除
		if (!(date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& date.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))) {

			UserSettingsModel.Editor editor = pref.edit();
			pref.setManualUpdateDialogDisplayed(false, editor);
			editor.commit();
		}
	}

	public boolean isInitialized() {
		return initialized_;
	}

	public void setInitialized(boolean initialized) {
		initialized_ = initialized;
	}

	public boolean isActivityResumed() {
		return isActivityResumed_;
	}

	public StoryManager.GlobalApplicationEventHandler getGlobalApplicationEventHandler() {
		return new GlobalApplicationEventHandlerImpl(this);
	}

	public AbstractStartUpResultReceiver getStartUpResultReceiver() {
		// Each call makes a new receiver; the Handler takes the calling thread's Looper, so when
		// called from onCreate, results are delivered on the main thread.
		return new StartUpResultReceiver(new Handler(), this);
	}

	/**
	 * Base class for StartUpResultReceiver.
	 *
	 * @see com.dorritor.global.MainActivityBase.StartUpResultReceiver
	 */
	protected static abstract class AbstractStartUpResultReceiver extends ResultReceiver {

		/**
		 * The activity argument is not stored here; subclasses keep their own reference.
		 */
		public AbstractStartUpResultReceiver(Handler handler, MainActivityBase activity) {
			super(handler);
		}
		/**
		 * 初期化処理が正規の手順で正常終了した場合に呼ばれる
		 */
		protected abstract void proceedRegularStep(MainActivityBase activity);

		/**
		 * 初期化処理で エラー発生した場合に呼ばれる
		 */
		protected abstract void proceedIrregularStep(MainActivityBase activity,
		        int code, String message);

		/**
		 * sequenceState change to next state.
		 * @param state
		 * @param pref
		 */
		protected abstract void nextSequence(FutureStory.SequenceState state, UserSettingsModel pref);

	}

	protected static class StartUpResultReceiver extends AbstractStartUpResultReceiver {
		/**
		 * Held weakly because the service holds the receiver, so the activity can still be
		 * collected; results for a collected or finishing activity are dropped.
		 */
		private final WeakReference<MainActivityBase> activityRef_;

		public StartUpResultReceiver(Handler handler, MainActivityBase activity) {
			super(handler, activity);
			activityRef_ = new WeakReference<MainActivityBase>(activity);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			final MainActivityBase activity = activityRef_.get();

			if(null != activity && !activity.isFinishing()) {
				// A missing "code" counts as -1, a failure. An empty or missing message is
				// replaced by the network error text formatted with the code.
				int code = resultData.getInt("code", -1);
				String message = resultData.getString("message");
				if(null == message || "".equals(message)) {
				    message = activity.getString(R.string.error_network, code);
				}
				// Zero means success and negative means failure; a positive code does nothing.
				if(code == 0) {
					proceedRegularStep(activity);
				} else if(code < 0) {
					proceedIrregularStep(activity, code, message);
				}
			}
		}

		@Override
		protected void proceedRegularStep(MainActivityBase activity) {
			// Must be set before requestMobileApi, whose guard checks it.
			activity.initialized_ = true;
			Log.i("MainActivity", "StartUpResultReceiver: OK");

			activity.requestMobileApi();

			// ユーザー認証の処理
			UserRegistrationModel model = ModelStore.get(ModelKey.USER_REGISTRATION);
			model.finishInitSequence();

			// ここでユーザー個別設定値を読み取り→幕内実行、チュートリアル実行 判断する。
			UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
			FutureStory.SequenceState state;
			if(userSettings.isTutorialSeen()) {
				// チュートリアルのことは忘れて、COMPLETEにします^^v
				state = FutureStory.SequenceState.COMPLETE;
			} else {
				// A user who has not seen the tutorial gets TUTORIAL_ENDED, which makes
				// nextSequence open the tutorial; otherwise COMPLETE opens the main screen.
				state = FutureStory.SequenceState.TUTORIAL_ENDED;
			}
			StoryManager.getInstance().setSequenceState(state);

			nextSequence(state, userSettings);
		}

		@Override
		protected void proceedIrregularStep(final MainActivityBase activity, int code, final String message) {
			Log.i("MainActivity", "StartUpResultReceiver: ERROR");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// When reached from onReceiveResult the code is negative, so the generic network error
			// text is shown.
			builder.setMessage(code <= 0 ? activity.getString(R.string.error_network) : message);
			String buttonText = GlobalConfig.getStringOK(activity.getApplicationContext());
			final AlertDialog alertDialog = builder.create();
			// Not cancelable, so the only way out is the button that restarts start-up.
			alertDialog.setCancelable(false);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 初期化処理を再実行する
					Intent intent = new Intent(activity.getApplicationContext(), UniqloAppliStartUpService.class);
			        // Reuses this same receiver, so the retry's result comes back through
			        // onReceiveResult here.
			        intent.putExtra("result", StartUpResultReceiver.this);
			        activity.startService(intent);
				}
			});
			alertDialog.show();
		}

		/**
		 * COMPLETE ならメイン画面、それ以外はチュートリアルの表示開始。
		 *
		 * @see com.dorritor.global.MainActivityBase.StartUpResultReceiver#nextSequence(FutureStory.SequenceState, UserSettingsModel)
		 */
		@Override
		protected void nextSequence(FutureStory.SequenceState state, UserSettingsModel pref) {
			if(state == FutureStory.SequenceState.COMPLETE) {
				StoryManager.getInstance().replaceSanjikuFragment();
			} else {
				// The flag is true while user registration is not finished.
				StoryManager.getInstance().openTutorialFragment(!pref.isUserRegistrationFinished());
			}
		}
	}

}
