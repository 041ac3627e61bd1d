/*
 * Sets up the application's singletons and services once per process, before any activity runs. It
 * stores the application context in a static field, creates the analytics, display, font,
 * fragment, model, module, story and API managers, and sets API client timeouts from GlobalConfig.
 * It then starts the push SDK and watches the user preferences so that the push user id tracks the
 * device id. Subclasses supply the UserSettingsModel that ModelManager is built with.
 */
package com.dorritor.global;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.analytics.AnalyticsParams;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.common.TextPaintUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.googleanalytics.GoogleAnalyticsManager;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncChirashiApiClient;
import com.dorritor.global.models.AsyncWeatherApiClient;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.GetSessionIdModel;
import com.dorritor.global.models.global.InitAppModel;
import com.dorritor.global.models.global.LoginModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryHookManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;
import com.yumemi.ja.push.PushManager;
import com.yumemi.ja.push.PushSdkStorage;
import com.yumemi.ja.push.implementation_detail.PushSdkStoragePreference;

import java.util.Observable;
import java.util.Observer;

/**
 * MainApplication base class.
 *
 */
public abstract class UniqloApplicationBase extends Application {

	/**
	 * Set in onCreate; getAppContext returns null before that.
	 */
	private static Context context;
	
	/**
	 * previous push user id.
	 */
	private static long prevPushUserId = 0;
	/**
     * Create Manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        AnalyticsManager.initialize(getApplicationContext());
        GoogleAnalyticsManager.initialize(getApplicationContext());

        DisplayAttributes.newInstance();
        TileFactory.newInstance();
        FontManager.initialize();
        FragmentFactory.setInstance(new FragmentFactory());

        //ModelManager will have Application lifecycle
        ModelManager mm = ModelManager.newInstance(getMainLooper(), getApplicationContext(), getUserPreferences());
        ModuleManager.newInstance(getApplicationContext());

        //StoryManager will have Application lifecycle
        StoryManager.newInstance();

        //StoryHookManager will have Application life cycle
        StoryHookManager.newInstance();
        StoryManager.getInstance().setAnalyticsEventHandler(new StoryManager.AnalyticsEventHandler() {

            @Override
            public void writeExternalAppUrlActionLog(LinkData link, TransitionContext tc) {
                // Adds gadget_id and content type only when the transition context has a layout
                // item, then logs the event with the schema-based value from GlobalConfig.
                Uri uri = Uri.parse(link.getLinkSchema());
                AnalyticsParams param = AnalyticsParams.create();
                if (tc != null && tc.getLayoutItem() != null) {
                    param.add("gadget_id", tc.getLayoutItem().getGadgetId());
                    param.add("id", tc.getLayoutItem().getContentsType());
                }
                AnalyticsManager.ALOGS(null, param,
                            GlobalConfig.APP_SCHEMA_WebSchema(uri.getScheme(), uri.toString()),
                            tc
                );
            }

            @Override
            public void writeGadgetWithUrlActionLog(LinkData link, TransitionContext tc) {
                // Without a layout item the gadget id cannot be checked, so nothing is logged.
                if (tc == null || tc.getLayoutItem() == null) {
                    return;
                }
                // Only image-link and wide image-link gadgets are logged, through the external-URL
                // handler above.
                if (tc.getLayoutItem().getGadgetId() == GetLayoutInfoModel.GadgetId.IMAGE_LINK.getApiId()
                    || tc.getLayoutItem().getGadgetId() == GetLayoutInfoModel.GadgetId.IMAGE_LINK_WIDE.getApiId()) {
                    writeExternalAppUrlActionLog(link, tc);
                }
           }
        });

        AggregateApiRequestManager.newInstance(getMainLooper());


        // override default timeout
        AsyncApiClient.setDefaultTimeoutInSeconds(GlobalConfig.getApiTimeoutInSeconds());
        AsyncChirashiApiClient.setDefaultTimeoutInSeconds(GlobalConfig.getApiTimeoutInSeconds());
        AsyncWeatherApiClient.setDefaultTimeoutInSeconds(GlobalConfig.getApiTimeoutInSeconds());

        TextPaintUtil.initialize(getApplicationContext());

        // initialize push SDK
        String licenceId = "YOUR_PUSH_LICENCE_ID";
        String[] senderId = {"YOUR_GCM_SENDER_ID"};
        String apiHost = "mobileapp.fashionstore.example/us/push";
        PushSdkStorage storage = new PushSdkStoragePreference(getApplicationContext());
        // The SDK keeps its state in preference-backed storage.
        PushManager.initialize(getApplicationContext(), licenceId, senderId, apiHost, true, false, storage);

        // device id が変わったら push の user id を更新する
        mm.getUserPreferences().addObserver(new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                UserSettingsModel m = (UserSettingsModel) observable;
                // Sends only when the device id is positive and differs from the last one sent.
                // For example, with the previous id 0, id 42 is sent and stored; a later notice
                // with 42, or with 0, sends nothing.
                if ( ( prevPushUserId != m.getDeviceId() && m.getDeviceId() > 0 )
                     ||
                    ( prevPushUserId == 0 && m.getDeviceId() > 0 )
                ) {
                    long userId = m.getDeviceId();

                    PushManager.getInstance().updateUserId(userId, null);
                    prevPushUserId = userId;
                }
            }
        });

        // register models
        mm.register(ModelKey.GET_SESSION_ID, new GetSessionIdModel());
        mm.register(ModelKey.LOGIN, new LoginModel());
        mm.register(ModelKey.INIT_APP, new InitAppModel());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Forwards the low-memory signal to the models held by ModelManager.
        ModelManager.getInstance().dispatchOnLowMemory();
    }

    public static Context getAppContext() {
    	return context;
    }

    protected abstract UserSettingsModel getUserPreferences();
}
