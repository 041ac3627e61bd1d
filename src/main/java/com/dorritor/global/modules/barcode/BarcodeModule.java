/*
 * Wires the barcode feature into the app when the module loads. It builds a BarcodeModel from the
 * shared ImageManager, the barcode database file and the WebView user agent, registers it under
 * ModelKey.BARCODE and gives it an HTML title parser. It also registers the barcode scan tile
 * creator and a URL handler that opens the tutorial or the barcode menu. The other Module
 * callbacks do nothing and return false.
 */
package com.dorritor.global.modules.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.barcode.scan.BarcodeMenuFragment;
import com.dorritor.global.modules.barcode.scan.detail.HtmlTitleParser;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

import java.io.File;

/**
 * バーコードモジュールです。
 */
public class BarcodeModule implements Module {

    /**
     * Mutable static resource ids shared through the class rather than per instance.
     */
    public static class ResourceConfig {
        public static int error_network;


        public static int barcode_menu;

        public static int barcode_history;

        public static int barcode_history_date_format;

        public static int barcode_history_item;

        public static int barcode_scan;

        public static int barcode_input;

        public static int tile_barcode;

        public static int tutorial_fragment;

        public static int barcode_tutorial_fragment_button_title_cancel;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {}

    @Override
    public boolean onPushNotificationReceived(final Bundle notification) {
        return false;
    }

    @Override
    public boolean onNewIntent( final Intent intent ) {
        return false;
    }

    @Override
    public void onLoadModule(final ModuleManager moduleManager) {
        // The ImageManager must already be registered here, since it is fetched before the barcode
        // model is built.
        final ModelManager mm = ModelManager.getInstance();

        final ImageManager imageMan = (ImageManager)mm.get(ModelKey.IMAGE_MANAGER);

        final File databasePath = GlobalConfig.getDatabaseFileBarcode(mm.getApplicationContext());
        // The WebView is created only to read the platform's default user agent for page fetches,
        // and it is destroyed once read. Android requires WebView construction on the main thread.
        final WebView webView = new WebView(mm.getApplicationContext());
        final String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        // The model is registered first and then fetched back by key to attach the parser.
        mm.register(ModelKey.BARCODE, new BarcodeModel(databasePath, imageMan, userAgent));
        ((BarcodeModel) mm.get(ModelKey.BARCODE)).setHtmlParser(new HtmlTitleParser());

        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.BARCODE_SCAN.getGadgetId(),
                                           new BarcodeTile.Creator());

        // Handles only URLs starting with the barcode scheme; any other URL returns null.
        StoryManager.getInstance().getUrlLookupHandlers()
        .add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(final StoryManager storyManager, final String title, final String url) {
                final FragmentFactory fragmentFactory = FragmentFactory.getInstance();
                final UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();

                UQFragment fragment = null;
                if(url.startsWith("uniqloapp://barcode")) {
                    // The tutorial is shown until the user settings record it as seen; after that
                    // the menu opens directly.
                    if(!userSettings.isBarcodeTutorialSeen()) {
                        fragment = BarcodeTutorialFragment.newInstance(fragmentFactory);
                    } else {
                        fragment = BarcodeMenuFragment.newInstance(fragmentFactory);
                    }
                }
                return fragment;
            }
        });
    }

}
