/*
 * Points the shared feature modules at this app's own resources by writing generated resource IDs
 * into their static ResourceConfig fields, and installs local store-locator and settings callbacks
 * into static hooks. The work happens in one static method, configure(), grouped into brace-scoped
 * blocks per module; the blocks share no state and could be reordered. The fields hold only
 * integer IDs, so the layouts, strings and arrays are resolved later, whenever the modules inflate
 * or read them. configure() has to run before any module that reads these fields is loaded, which
 * is why the application calls it ahead of every loadModule call.
 */
package com.dorritor.us.catalogue;

import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.global.common.reversegeocoding.ReverseGeoCodingModule;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.modules.balaam.BalaamModule;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.modules.chirashi.ChirashiModule;
import com.dorritor.global.modules.chirashi_scan.ArCameraModule;
import com.dorritor.global.modules.common.image_link.ImageLinkTileModule;
import com.dorritor.global.modules.generic_webview.GenericWebviewModule;
import com.dorritor.global.modules.mystore_news.MyStoreNewsModule;
import com.dorritor.global.modules.news.NewsModule;
import com.dorritor.global.modules.settings.SettingsModule;
import com.dorritor.global.modules.splash_screen.SplashScreenModule;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;
import com.dorritor.global.modules.stores.StoresModule;
import com.dorritor.global.modules.style_dictionary.StyleDictionaryModule;
import com.dorritor.global.modules.tutorial.TutorialModule;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModule;
import com.dorritor.global.modules.uniqlock.UniqlockModule;
import com.dorritor.global.modules.ut_camera.UTCameraModule;
import com.dorritor.us.catalogue.modules.store_locator.LocalStoreLocatorDialogListener;
import com.dorritor.us.catalogue.modules.store_locator.LocalStoreLocatorTripleButtonListener;
import com.dorritor.us.catalogue.modules.store_locator.LocalStoreMasterItemBuilder;

/**
 * Holds no state of its own; everything it sets lives in static fields of other classes, so each
 * assignment is process-wide and outlasts any single screen.
 */
public class ResourceConfig {

    /**
     * Calling this more than once is harmless for the integer fields, which get the same IDs
     * again, but it replaces the three store-locator hooks with fresh instances each time.
     */
    public static void configure() {

        // Store Locator
        {
            // Resource
            StoreLocatorModule.ResourceConfig.my_store_list_fragment                      = R.layout.my_store_list_fragment;
            // Each right-hand side is a compile-time int from this app's R class, so renaming or
            // deleting one of these resources breaks the build here, not at runtime in the module.
            StoreLocatorModule.ResourceConfig.store_locator_search_list_fragment          = R.layout.store_locator_search_list_fragment;
            StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_fragment = R.layout.store_locator_prefecture_selection_fragment;
            StoreLocatorModule.ResourceConfig.store_locator_detail_item_layout            = R.layout.store_locator_detail_item_layout;
            StoreLocatorModule.ResourceConfig.store_locator_store_detail_fragment         = R.layout.store_locator_store_detail_fragment;
            StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_item     = R.layout.store_locator_prefecture_selection_item;
            StoreLocatorModule.ResourceConfig.store_locator_search_button                 = R.layout.store_locator_search_button;
            StoreLocatorModule.ResourceConfig.store_locator_map_fragment                  = R.layout.store_locator_map_fragment;
            StoreLocatorModule.ResourceConfig.map_balloon                                 = R.layout.map_balloon;
            StoreLocatorModule.ResourceConfig.store_locator_map_tile_container            = R.layout.store_locator_map_tile_container;
            StoreLocatorModule.ResourceConfig.store_locator_tile_layout                   = R.layout.store_locator_tile_layout;
            // Navigation titles are stored as string IDs, not text, so the module resolves them
            // against the current locale each time it shows them.
            StoreLocatorModule.ResourceConfig.my_store_list_navigation_title              = R.string.my_store_list_navigation_title;

            // Remove
            StoreLocatorModule.ResourceConfig.my_store_list_navigation_title_remove          = R.string.my_store_list_navigation_title_remove;

            // These six fields take array resources, one per search filter option, and the module
            // reads them as arrays rather than single strings.
            StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_news    = R.array.item_news;
            StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_kids    = R.array.item_kids;
            StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_huge    = R.array.item_huge;
            StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_large   = R.array.item_large;
            StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_park    = R.array.item_park;
            StoreLocatorModule.ResourceConfig.store_locator_search_selecter_item_baby    = R.array.item_baby;
            StoreLocatorModule.ResourceConfig.my_store_list_item                         = R.layout.my_store_list_item;
            // Holds the text ID for the empty-list state of the saved store list, so the module
            // shows this string when no store is saved.
            StoreLocatorModule.ResourceConfig.my_store_list_empty                        = R.string.my_store_list_empty;
            StoreLocatorModule.ResourceConfig.tile_container_layout                      = R.layout.tile_container_layout;
            // Popup menu entries come from an array resource, so adding or reordering menu items
            // is a resource change; any code that maps menu positions to actions has to follow the
            // same order.
            StoreLocatorModule.ResourceConfig.my_store_list_popup_menu                   = R.array.my_store_list_popup_menu;
            // These three statements replace the module's static hooks with local implementations.
            // Store entries are built, triple-button taps handled and dialog events answered by
            // this app's classes until the fields are overwritten again.
            StoreLocatorModule.storeMasterItemBuilder        = new LocalStoreMasterItemBuilder();
            StoreLocatorModule.tripleButtonOnClickListener   = new LocalStoreLocatorTripleButtonListener();
            StoreLocatorModule.storeLocatorDialogListener    = new LocalStoreLocatorDialogListener();

            // The done-button drawable is given by ID, so swapping the artwork means editing this
            // assignment or the drawable it names.
            StoreLocatorModule.ResourceConfig.navigation_done = R.drawable.navigation_done_jp;
        }

        // My store news_item
        {
            MyStoreNewsModule.ResourceConfig.my_store_news_fragment            = R.layout.my_store_news_fragment;
            // The thumbnail is a drawable ID, unlike the neighbouring layout IDs, so the tile
            // image comes from this app's drawables.
            MyStoreNewsModule.ResourceConfig.tile_my_store_news_thumbnail      = R.drawable.thumbnail_mystore_us;
        }

        // News
        {
            NewsModule.ResourceConfig.tile_news      = R.layout.tile_news;
            NewsModule.ResourceConfig.view_news      = R.layout.view_news;
            NewsModule.ResourceConfig.view_news_item = R.layout.view_news_item;
            // The store-news tile layout belongs to the news module, not the my-store-news block
            // above, even though both show store news.
            NewsModule.ResourceConfig.tile_store_news = R.layout.tile_store_news;
        }

        //Uniqlock
        {
            UniqlockModule.ResourceConfig.tile_uniqlock     = R.layout.tile_uniqlock;
            UniqlockModule.ResourceConfig.uniqlock          = R.layout.uniqlock;
            // The location text is a string ID, resolved by the module when it builds its view.
            UniqlockModule.ResourceConfig.uniqlock_location = R.string.uniqlock_location;
        }

        //ImageLink
        {
            ImageLinkTileModule.ResourceConfig.tile_image_link = R.layout.tile_image_link;
        }

        // Settings
        {
            SettingsModule.ResourceConfig.settings_fragment = R.layout.settings_fragment;
            // Copies the callback reference held by LocalConfig at this moment, so reassigning
            // LocalConfig.supportButtonClicked after configure() runs does not change what the
            // settings screen calls.
            SettingsModule.supportButtonClicked = LocalConfig.supportButtonClicked;
        }

        // Stores
        {
            StoresModule.ResourceConfig.tile_stores_slide_show       = R.layout.tile_stores_slide_show;
            StoresModule.ResourceConfig.tile_man_category_menu       = R.layout.tile_man_category_menu;

            //StoreTile
            StoresModule.ResourceConfig.banner_default = R.drawable.banner_default;
        }

        // Balaam
        {
            BalaamModule.ResourceConfig.balaam_tile = R.layout.balaam_tile;
        }

        //StyleDictionaryModule
        {
            StyleDictionaryModule.ResourceConfig.tile_style_dictionary = R.layout.tile_style_dictionary;
        }

        // Uniqlo Calendar
        {
            UniqloCalendarModule.ResourceConfig.tile_uniqlo_calendar = R.layout.tile_uniqlo_calendar;
        }

        // UTCamera
        {
            UTCameraModule.ResourceConfig.tile_ut_camera = R.layout.tile_ut_camera;
            // A string ID for the camera module's store-link text or address, resolved when the
            // module reads it.
            UTCameraModule.ResourceConfig.ut_camera_google_play = R.string.ut_camera_google_play;
        }

        // GenericWebView
        {
            // EC Member Linkage
            GenericWebviewModule.ResourceConfig.generic_webview_ec_member_cookie_path = R.string.generic_webview_ec_member_cookie_path;
            // The three dialog strings go together: message, confirm label and cancel label of the
            // alert the webview module shows for member linkage.
            GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_message = R.string.generic_webview_ec_member_alert_dialog_message;
            GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_ok_button = R.string.generic_webview_ec_member_alert_dialog_ok_button;
            GenericWebviewModule.ResourceConfig.generic_webview_ec_member_alert_dialog_cancel_button = R.string.generic_webview_ec_member_alert_dialog_cancel_button;
            // Holds a boolean resource ID, not the boolean itself, so the module reads the flag's
            // value from resources at use time and a resource override can change it without
            // touching this line.
            GenericWebviewModule.ResourceConfig.generic_webview_ec_member_linked  = R.bool.ec_membar_linked;

            // Resources
            GenericWebviewModule.ResourceConfig.generic_wabview_fragment = R.layout.generic_wabview_fragment;
            // The layout resource name differs from the field name, so search resources for
            // generic_web_ui_view when changing this view.
            GenericWebviewModule.ResourceConfig.generic_webview_ui_view = R.layout.generic_web_ui_view;
        }

        // Splash screen
        {
            SplashScreenModule.ResourceConfig.splash_screen_fragment = R.layout.splash_screen_fragment;
        }

        // ReverseGeoCoding
        {
            ReverseGeoCodingModule.ResourceConfig.gps_progress_dialog = R.layout.gps_progress_dialog;
            // A style resource ID, applied to the progress dialog this module shows while it
            // locates the device.
            ReverseGeoCodingModule.ResourceConfig.Theme_CustomProgressDialog = R.style.Theme_CustomProgressDialog;
            ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_title = R.string.gps_error_dialog_title;
            ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_description = R.string.gps_error_dialog_description;
            // The field and the resource have different names; the module's field takes the string
            // named make_it_clear.
            ReverseGeoCodingModule.ResourceConfig.gps_make_it_clear = R.string.make_it_clear;
        }

        //Common Dialog
        {
            // Layout IDs for the shared dialogs; other modules showing common dialogs inflate
            // these through this config.
            CommonDialogModule.ResourceConfig.up_update_upp_system_dialog = R.layout.up_update_upp_system_dialog;
            CommonDialogModule.ResourceConfig.alert_dialog = R.layout.alert_dialog;
            CommonDialogModule.ResourceConfig.uq_dialog_fragment = R.layout.uq_dialog_fragment;
            CommonDialogModule.ResourceConfig.popup_menu = R.layout.popup_menu;
        }

        //Tutorial
        {
            TutorialModule.ResourceConfig.tutorial_fragment = R.layout.tutorial_fragment;
        }

        // Navigation
        {
            // Unlike the module configs, this writes a static field directly on the navigation
            // fragment class. The fragment's layout is fixed before any navigation fragment is
            // created.
            UQNavigationFragment.LAYOUT_ID = R.layout.uq_fragment_navigation;
        }

        // AR Camera
        {
            // The same tutorial_fragment layout ID is also given to TutorialModule and
            // BarcodeModule, so editing that layout changes all three tutorials at once.
            ArCameraModule.ResourceConfig.ar_tutorial_fragment = R.layout.tutorial_fragment;
            ChirashiModule.ResourceConfig.tile_chirashi = R.layout.tile_chirashi;
            ChirashiModule.ResourceConfig.view_chirashi = R.layout.view_chirashi;
            ChirashiModule.ResourceConfig.chirashi_title = R.string.chirashi_title;
            ChirashiModule.ResourceConfig.chirashi_title_format = R.string.chirashi_title_format;
            ChirashiModule.ResourceConfig.chirashi_date_format = R.string.chirashi_date_format;
            // The week names come from an array resource, read alongside the title and date format
            // strings above.
            ChirashiModule.ResourceConfig.chirashi_week_list = R.array.chirashi_week_list;
            // This block also configures the barcode module even though it sits under the AR
            // camera heading; its network error string is resolved by the barcode screens.
            BarcodeModule.ResourceConfig.error_network = R.string.error_network;
            BarcodeModule.ResourceConfig.barcode_menu = R.layout.barcode_menu;
            BarcodeModule.ResourceConfig.barcode_history = R.layout.barcode_history;
            BarcodeModule.ResourceConfig.barcode_history_date_format = R.string.barcode_history_date_format;
            BarcodeModule.ResourceConfig.barcode_history_item = R.layout.barcode_history_item;
            BarcodeModule.ResourceConfig.barcode_scan = R.layout.barcode_scan;
            BarcodeModule.ResourceConfig.barcode_input = R.layout.barcode_input;
            BarcodeModule.ResourceConfig.tile_barcode = R.layout.tile_barcode;
            BarcodeModule.ResourceConfig.tutorial_fragment = R.layout.tutorial_fragment;
            // The cancel button title for the barcode tutorial is a separate string, even though
            // the layout is the shared tutorial one.
            BarcodeModule.ResourceConfig.barcode_tutorial_fragment_button_title_cancel = R.string.barcode_tutorial_fragment_button_title_cancel;
        }
    }
}
