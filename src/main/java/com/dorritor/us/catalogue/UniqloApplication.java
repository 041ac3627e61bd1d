/*
 * Sets up the whole process on first start: configuration handlers, fonts, shared models, module
 * resource IDs and feature modules, all held in process-wide singletons. onCreate runs the steps
 * in a fixed order, each relying on the earlier ones. Models the modules need are registered in
 * ModelManager first, then ResourceConfig.configure() fills the static resource fields, then every
 * feature module is loaded into ModuleManager. Models that depend on module-created entries are
 * registered after that. getUserPreferences hands the base class a settings model backed by a
 * private SharedPreferences file.
 */
package com.dorritor.us.catalogue;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.UniqloApplicationBase;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.app_start.AppStartUtilModel;
import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.PrefectureModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UpdateDeviceInfoModel;
import com.dorritor.global.models.global.UserInfoModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.balaam.BalaamModule;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.modules.chirashi.ChirashiModule;
import com.dorritor.global.modules.chirashi_scan.ArCameraModule;
import com.dorritor.global.modules.common.image_link.ImageLinkTileModule;
import com.dorritor.global.modules.cookie.CookieModule;
import com.dorritor.global.modules.cubic.CubicTransitionFragmentTransitionCoordinatorModule;
import com.dorritor.global.modules.enews_letter.ENewsLetterModule;
import com.dorritor.global.modules.generic_webview.GenericWebviewModule;
import com.dorritor.global.modules.generic_webview.LocalStorageMystoreModel;
import com.dorritor.global.modules.mystore_news.MyStoreNewsModule;
import com.dorritor.global.modules.news.NewsFragment;
import com.dorritor.global.modules.news.NewsModule;
import com.dorritor.global.modules.schema.SchemaModule;
import com.dorritor.global.modules.settings.SettingsModule;
import com.dorritor.global.modules.store_locator.StoreLocatorModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.store_locator.my_store.MyStoreAutoRegistrationModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.stores.StoresModule;
import com.dorritor.global.modules.style_dictionary.StyleDictionaryModule;
import com.dorritor.global.modules.test_mode.TestModeModule;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModule;
import com.dorritor.global.modules.uniqlock.UniqlockModule;
import com.dorritor.global.modules.user_registration.SimpleUserRegistrationModel;
import com.dorritor.global.modules.ut_camera.UTCameraModule;
import com.dorritor.us.catalogue.modules.my_store_news_updater.MyStoreNewsUpdaterModule;
import com.dorritor.us.catalogue.modules.side_menu.LocalMenuListener;

import java.util.Locale;

/**
 * The framework instantiates this as the Application class, and the base class's onCreate runs
 * inside the guarded block below.
 */
public class UniqloApplication extends UniqloApplicationBase {

    /**
     * Guard flag: once set, later onCreate calls on this instance skip every step, so singletons
     * are never registered or modules loaded twice.
     */
    private boolean initialized_ = false;

	@Override
	public void onCreate() {
        if (!initialized_) {
            initialized_ = true;

            // Runs the base setup only after the flag is set, so a nested onCreate call from the
            // base class would return immediately.
            super.onCreate();

            // Throws UnsatisfiedLinkError if the named library cannot be found for the device. The
            // flag is already true, so a later onCreate would not retry, and nothing below would
            // have run.
            System.loadLibrary("uniqlo-core-jp-v40");

            // Current configuration
            GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(this));
            // Installs a handler for the location the app uses when no device location is
            // available, built from this application's context.
            GlobalConfig.defaultLocation = new LocalConfig.UQLocationManagerDefaultLocationHandler(this);

            // Font Manager
            {
                // Fonts are loaded from the APK's assets folder, and a missing or unreadable file
                // makes Typeface.createFromAsset fail during startup.
                FontManager fm = FontManager.getInstance();
                fm.register(FontManager.Type.UNIQLO_LIGHT,  Typeface.createFromAsset(getAssets(), "global/UniqloLight.ttf"));
                fm.register(FontManager.Type.UNIQLO_NORMAL, Typeface.createFromAsset(getAssets(), "global/UniqloRegular.ttf"));
                fm.register(FontManager.Type.UNIQLO_BOLD,   Typeface.createFromAsset(getAssets(), "global/UniqloBold.ttf"));
                // Registers the same Typeface object as UNIQLO_NORMAL rather than loading another
                // file, so this line must come after the NORMAL registration.
                fm.register(FontManager.Type.UNIQLO_YOUBI,  fm.get(FontManager.Type.UNIQLO_NORMAL));
                fm.register(FontManager.Type.SYMBOL,        Typeface.createFromAsset(getAssets(), "global/uniqlo-keyboard.otf"));
            }

            // Created once here because the icon-info model takes this same instance, so both
            // share one image manager.
            ImageManager imageManager = new ImageManager(getApplicationContext());
            // One StartModel is shared by the START key, the icon-info model and the app-start
            // model, so all three see the same start state.
            StartModel startModel = new StartModel(this);
            ModelManager mm = ModelManager.getInstance();

            // The locale string is set before any model is registered, so models created from here
            // on see it.
            mm.setLocaleString(LocalConfig.LOCALE_STRING);

            mm.register(ModelKey.IMAGE_MANAGER, imageManager);
            mm.register(ModelKey.GET_LAYOUT_INFO , new GetLayoutInfoModel());
            mm.register(ModelKey.GET_ICON_INFO, new GetIconInfoModel(imageManager, startModel));
            mm.register(ModelKey.START, startModel);
            mm.register(ModelKey.USER_INFO,  new UserInfoModel());
            mm.register(ModelKey.UPDATE_DEVICE_INFO, new UpdateDeviceInfoModel());
            // The prefecture model receives the IDs of two array resources, one of names and one
            // of IDs, and loads them through the application context.
            mm.register(ModelKey.PREFECTURES,     new PrefectureModel(getApplicationContext(), R.array.prefectures_name, R.array.prefectures_id));
            mm.register(ModelKey.APP_START, new AppStartUtilModel(startModel));

            // Must run before the loadModule calls below, because the modules read the static
            // resource IDs this fills in.
            ResourceConfig.configure();

            // Boolean flags from this Resources object decide the constructor arguments of several
            // modules, so a resource override changes module behaviour without code changes.
            Resources res = getApplicationContext().getResources();
            ModuleManager mod = ModuleManager.getInstance();

            // News
            {
                boolean is_user_registration_required = res.getBoolean(R.bool.user_registration_required_news);
                boolean has_tab = res.getBoolean(R.bool.news_has_tab);

                // Built with the my-store news type, plus the registration and tab flags read just
                // above.
                NewsModule news_module = new NewsModule(is_user_registration_required, has_tab, NewsFragment.NEWS_TYPE_MYSTORE);
                mod.loadModule(news_module);
            }

            // Stores
            {
                mod.loadModule(new StoresModule());
            }

            // Style Dictionary
            {
                mod.loadModule(new StyleDictionaryModule());
            }

            // Uniqlock
            {
                mod.loadModule(new UniqlockModule());
            }

            // Uniqlo Calendar
            {
                // The calendar module takes a fixed US locale, five array resource IDs and one
                // integer resource ID for its default weather ID, all from this app's resources.
                UniqloCalendarModule uniqlo_calendar_module = new UniqloCalendarModule(Locale.US,
                                                                                       R.array.uniqlo_calendar_name,
                                                                                       R.array.uniqlo_calendar_weather_id,
                                                                                       R.array.uniqlo_calendar_drawables,
                                                                                       R.array.uniqlo_calendar_text,
                                                                                       R.array.uniqlo_calendar_left_images,
                                                                                       R.integer.uniqlo_calendar_weather_id_default);
                mod.loadModule(uniqlo_calendar_module);
            }

            // Cookie
            {
                CookieModule cookie_module = new CookieModule();
                mod.loadModule(cookie_module);
            }

            // WebView
            {
                GenericWebviewModule generic_webview_module = new GenericWebviewModule();
                mod.loadModule(generic_webview_module);
            }

            // Store Locator
            {
                boolean is_user_registration_required = res.getBoolean(R.bool.user_registration_required_store_locator);
                // The store locator's registration requirement comes from its own boolean
                // resource, separate from the news flag.
                StoreLocatorModule store_locator_module = new StoreLocatorModule(is_user_registration_required);

                mod.loadModule(store_locator_module);
            }

            // UTCamera
            {
                UTCameraModule utCameraModule = new UTCameraModule();
                mod.loadModule(utCameraModule);
            }

            // Image Link Module
            {
                mod.loadModule(new ImageLinkTileModule());
            }

            // Balaam Module
            {
                mod.loadModule(new BalaamModule());
            }

            // My Store News
            {
                MyStoreNewsModule my_store_news_module = new MyStoreNewsModule();
                mod.loadModule(my_store_news_module);
            }

            // Settings
            {
                SettingsModule settings_module = new SettingsModule();
                mod.loadModule(settings_module);
            }

            // Schema
            {
                SchemaModule schema_module = new SchemaModule();
                mod.loadModule(schema_module);
            }

            // 画面遷移
            {
                // Loads a shared singleton instead of a new instance, so any other holder of
                // getInstance() sees the same module object.
                mod.loadModule(CubicTransitionFragmentTransitionCoordinatorModule.getInstance());
            }
            // E-News
            {
                // The e-newsletter module reads a third, separate registration flag from
                // resources.
                ENewsLetterModule e_news_letter_module = new ENewsLetterModule(res.getBoolean(R.bool.user_registration_required_enews_letter));
                mod.loadModule(e_news_letter_module);
            }

            // ArCamera
            {
                ArCameraModule arCameraModule = new ArCameraModule();
                mod.loadModule(arCameraModule);
            }

            // Chirashi
            {
                mod.loadModule(new ChirashiModule());
            }

            // Barcode
            {
                mod.loadModule(new BarcodeModule());
            }

            // TestMode
            {
                TestModeModule testModeModule = new TestModeModule();
                mod.loadModule(testModeModule);
            }

            // My Store News Updater
            {
                MyStoreNewsUpdaterModule my_store_news_updater_module = new MyStoreNewsUpdaterModule();
                // This module comes from this app's own package, not the shared global modules,
                // and is the last one loaded.
                mod.loadModule(my_store_news_updater_module);
            }


            // 上記モジュールで生成されるモデルを登録
            boolean is_mystore_auto_Registered = getResources().getBoolean(R.bool.mystore_auto_Registered);

            // Reads the STORE_LOCATOR and MY_STORE models that the note above says the loaded
            // modules create, so this block must stay after all loadModule calls. The assignments throw
            // ClassCastException if another type is stored under those keys.
            if (is_mystore_auto_Registered){
                StoreLocatorModel slm = ModelStore.get(ModelKey.STORE_LOCATOR);
                MyStoreModel      msm = ModelStore.get(ModelKey.MY_STORE);
                mm.register(ModelKey.USER_REGISTRATION, new MyStoreAutoRegistrationModel(slm, msm));
            } else {
                mm.register(ModelKey.USER_REGISTRATION, new SimpleUserRegistrationModel());
            }

            // Reads MY_STORE from ModelStore whatever the flag above is, so it needs that entry
            // from the loaded modules and must stay after them.
            mm.register(ModelKey.LOCAL_STORAGE_MY_STORE, new LocalStorageMystoreModel(ModelStore.get(ModelKey.MY_STORE)));


            {
                // The side menu listener is installed last, after every module and model it could
                // reach is in place.
                UQFragmentManager.getInstance().setMenuListener(new LocalMenuListener());
            }
        }
	}

    /**
     * Each call returns a new UserSettingsModel, but Android caches SharedPreferences by file
     * name, so every instance reads and writes the same stored values.
     */
    @Override
    protected UserSettingsModel getUserPreferences() {
        // MODE_PRIVATE keeps the named preferences file readable only by this app; changing the
        // file name would start from empty settings.
        SharedPreferences pref = this.getSharedPreferences("uniqlo-app-v3", MODE_PRIVATE);
        return new UserSettingsModel(pref);
    }
}
