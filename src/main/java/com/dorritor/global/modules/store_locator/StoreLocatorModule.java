/*
 * Sets up the store locator feature when the app loads. One database file feeds the store locator,
 * detail search and my-store models, plus an optional campaign model; these are published in the
 * ModelManager, and the StoreLocatorManager singleton is wired to an observer. A URL handler maps
 * store locator, store item and my-store links to fragments. A link with a store id starts a
 * search whose result comes back through StoreItemObserver, which opens a detail modal. Static
 * fields hold settings that screens read, such as resource IDs, map zoom and search box
 * visibility.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.EnumUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.StoreMasterItem;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.store_locator.my_store.MyStoreListFragment;
import com.dorritor.global.modules.store_locator.my_store.MyStoreModel;
import com.dorritor.global.modules.store_locator.my_store.MyStoreRegistrationCampaignModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorDetailSearchModel;
import com.dorritor.global.modules.store_locator.search_list.StoreLocatorSearchListFragment;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDetailTileContainer;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorDialogListener;
import com.dorritor.global.modules.store_locator.store_detail.StoreLocatorStoreDetailFragment;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class StoreLocatorModule implements com.dorritor.global.modules.Module {

    /**
     * Added to the StoreLocatorManager in onLoadModule, so it receives the manager's
     * notifications, including results of searches started by callStoreItemSearch.
     */
    private StoreItemObserver storeItemObserver_ = new StoreItemObserver();
    public static StoreMasterItemBuilder storeMasterItemBuilder = new StoreMasterItemBuilder();

    public static StoreLocatorDetailTileContainer.StoreLocatorDetailItemViewBuilder storeLocatorDetailItemViewBuilder = null;
    public static StoreLocatorDetailTileContainer.ButtonOnclickListener tripleButtonOnClickListener = null;
    public static StoreLocatorDialogListener storeLocatorDialogListener = null;

    /**
     * Static, so each new instance overwrites the value for all; the my-store URL case reads it to
     * decide whether unregistered users go to user registration.
     */
    private static boolean userRegistrationRequired_ = false;

    public StoreLocatorModule(boolean userRegistrationRequired) {
        userRegistrationRequired_ = userRegistrationRequired;
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        // The manager is initialized with the model and given the observer before loadFromCache
        // runs, so any notification raised while loading already reaches StoreItemObserver.
        ModelManager mm = ModelManager.getInstance();

        File databasePath = GlobalConfig.getStoreLocatorDatabaseFile(mm.getApplicationContext());
        StartModel startModel = (StartModel) mm.get(ModelKey.START);
        StoreLocatorModel m = new StoreLocatorModel(databasePath, startModel);
        StoreLocatorManager.initialize(m);
        StoreLocatorManager sm = StoreLocatorManager.getInstance();
        sm.addObserver(storeItemObserver_);
        mm.register(ModelKey.STORE_LOCATOR, m);
        mm.register(ModelKey.STORE_LOCATOR_DETAIL_SEARCH, new StoreLocatorDetailSearchModel(databasePath));

        m.loadFromCache();

        // Checked for each URL that is looked up; returns null when the URL matches none of the
        // three cases.
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                UQFragment fragment = null;
                FragmentFactory factory = FragmentFactory.getInstance();
                // This is a prefix match, so query parameters such as id may follow; the my-store
                // case below needs the exact URL.
                if (url.startsWith("uniqloapp://storelocator")) {
                    Uri uri = Uri.parse(url);
                    String storeId = uri.getQueryParameter("id");
                    // The id search starts at once and the list fragment is still returned; the
                    // detail modal opens later only if the observer receives a match.
                    callStoreItemSearch(storeId);

                    // 検索ボックス非表示のデフォルト値をクエリパラメータで上書きできるように
                    boolean searchBoxHidden = StoreLocatorModule.getDefaultSearchBoxHidden();
                    String sbHidden = uri.getQueryParameter("search_box_hide");
                    // Only "1" hides the box; any other non-empty value shows it, and a missing or
                    // empty parameter keeps the default. For example, search_box_hide=0 with a
                    // default of true gives false.
                    if (sbHidden != null && sbHidden.length() > 0) {
                        if(sbHidden.equals("1")){
                            searchBoxHidden = true;
                        }else{
                            searchBoxHidden = false;
                        }
                    }
                    fragment = StoreLocatorSearchListFragment.newInstance(factory, searchBoxHidden);
                } else if (url.startsWith("uniqloapp://store-locator-item")) {
                    fragment = StoreLocatorMapFragment.newInstance();
                } else if (url
                        .equals("uniqloapp://mystore")) {
                    UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();

                    // ユーザー登録が必要で未登録の場合は、ユーザー登録画面を開く。
                    if (userRegistrationRequired_ && pref.getZipCode() == null) {

                        fragment = StoryManager.getInstance().queryUrl("uniqloapp://user_registration");

                    } else {
                        fragment = MyStoreListFragment.newInstance(factory);
                    }
                }
                return fragment;
            }
        });

        MyStoreModel mystoreModel = new MyStoreModel(databasePath);
        mm.register(ModelKey.MY_STORE,mystoreModel);

        mystoreModel.asyncLoadCache();

        // The campaign model is only created when the config flag is on, so the
        // MY_STORE_REGISTRATION_CAMPAIGN key may have nothing registered.
        if (GlobalConfig.isMyStoreRegistrationCampaignEnable()) {
            MyStoreRegistrationCampaignModel campaignModel = new MyStoreRegistrationCampaignModel(sm, mystoreModel);
            mm.register(ModelKey.MY_STORE_REGISTRATION_CAMPAIGN, campaignModel);
        }
    }

    /**
     * A null or empty id returns early. A non-numeric id such as "abc" makes parseLong throw, and
     * the exception is only printed, so no search runs. A valid id is searched with
     * STORE_DETAIL_SCHEMA_PARAM, the usage type StoreItemObserver filters on.
     */
    public void callStoreItemSearch(String storeId) {
        if (TextUtils.isEmpty(storeId)) {
            return;
        }
        try {
            StoreLocatorManager manager = StoreLocatorManager.getInstance();
            manager.searchStoreWithStoreId(Long.parseLong(storeId),
                    StoreLocatorModel.UsageType.STORE_DETAIL_SCHEMA_PARAM);
        } catch (NumberFormatException e) {
            // ストアIDのフォーマットを持たない場合は何もしない
            e.printStackTrace();
        }
    }

    /**
     * Returns false for both intents and push data, so this module handles neither.
     */
    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle data) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts a nearby-store search on every onCreate call.
        StoreLocatorManager sm = StoreLocatorManager.getInstance();
        sm.searchNearStores();
    }

    public class StoreItemObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Each notification's data is cast to Message. Only R.id.msg_item whose arg1 ordinal
            // maps to STORE_DETAIL_SCHEMA_PARAM is handled, so results of other search types are
            // ignored. Only items[0] is shown; an empty result opens nothing.
            Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                if (EnumUtil.fromOrdinal(StoreLocatorModel.UsageType.class, msg.arg1)
                        == StoreLocatorModel.UsageType.STORE_DETAIL_SCHEMA_PARAM) {
                    StoreLocatorManager manager = StoreLocatorManager.getInstance();
                    StoreMasterItem[] items = manager.getItemsForSchema();
                    if (items.length != 0) {
                        FragmentFactory factory = FragmentFactory.getInstance();
                        UQFragment f =
                                StoreLocatorStoreDetailFragment.newInstance(factory, items[0]);
                        StoryManager.getInstance().openModalWindow(f);
                    }
                }
            }
        }

    }

    /**
     * ストアロケータ系画面に使うリソースの設定
     */
    public static class ResourceConfig {

        // マップの設定
        public static int map_balloon = 0;
        /**
         * Every ID here starts at 0 and stays 0 until the app assigns it.
         */
        public static int store_locator_map_tile_container = 0;
        public static int tile_container_layout = 0;
        // タイルレイアウトの設定
        public static int store_locator_tile_layout = 0;
        public static int store_locator_map_fragment = 0;
        public static int store_locator_store_detail_fragment = 0;
        public static int store_locator_search_list_fragment = 0;
        public static int my_store_list_fragment = 0;
        public static int store_locator_search_button = 0;

        // ストアディテール上のレイヤーの設定
        public static int store_locator_detail_item_layout = 0;

        // 検索の設定
        public static int store_locator_search_selecter_item_huge = 0;
        public static int store_locator_search_selecter_item_large = 0;
        public static int store_locator_search_selecter_item_kids = 0;
        public static int store_locator_search_selecter_item_baby = 0;
        public static int store_locator_search_selecter_item_park = 0;

        // NEWS文言のリソース設定
        public static int store_locator_search_selecter_item_news = 0;

        // マイストアのリソース設定
        public static int my_store_list_item = 0;
        public static int my_store_list_popup_menu = 0;
        public static int my_store_list_empty = 0;

        //マップの近隣店舗の州選択リソース
        public static int store_locator_prefecture_selection_fragment = 0;
        public static int store_locator_prefecture_selection_item = 0;

        // マイストアエリアのリソース設定
        public static int my_store_list_navigation_title = 0;
        public static int my_store_list_navigation_title_remove = 0;
        public static int navigation_done = 0;
    }

    /**
     * The map's starting zoom, 14 unless setGoogleMapDefaultZoomLevel changes it; being static,
     * one value serves every screen.
     */
    private static float googleMapDefaultZoomLevel_ = 14f;

    public static float getGoogleMapDefaultZoomLevel() {
        return googleMapDefaultZoomLevel_;
    }

    public static void setGoogleMapDefaultZoomLevel(float googleMapDefaultZoomLevel) {
        StoreLocatorModule.googleMapDefaultZoomLevel_ = googleMapDefaultZoomLevel;
    }

    /**
     * The default visibility of the search box in the search list; a search_box_hide query
     * parameter overrides it per link.
     */
    private static boolean defaultSearchBoxHidden_ = false;

    public static boolean getDefaultSearchBoxHidden() {
        return defaultSearchBoxHidden_;
    }

    public static void setDefaultSearchBoxHidden(boolean defaultSearchBoxHidden) {
        StoreLocatorModule.defaultSearchBoxHidden_ = defaultSearchBoxHidden;
    }
}
