/*
 * Registers the my-store news pieces when the module loads. Two GetMystoreNewsModel instances go
 * under their own keys, one per news kind. A tile creator goes under the my-store news gadget id
 * so the tile factory can build a MyStoreNewsTile. The remaining callbacks do nothing and report
 * events as unhandled.
 */
package com.dorritor.global.modules.mystore_news;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.tile.TileFactory;

/**
 * Registers the two my-store news models (home and info news) and the my-store news tile.
 */
public class MyStoreNewsModule implements Module {

    public static class ResourceConfig {
        /**
         * MyStoreNewsTile inflates this id. It must name a layout whose root is a
         * MyStoreNewsTileView before any tile view is built.
         */
        public static int my_store_news_fragment = 0;
        public static int tile_my_store_news_thumbnail = 0;
    }

    public MyStoreNewsModule() {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        ModelManager mm = ModelManager.getInstance();
        // Each kind gets its own instance, so the home and info answers keep separate item lists
        // and md5s.
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_HOME, new GetMystoreNewsModel(GetMystoreNewsModel.NEWS_TYPE_HOME));
        mm.register(ModelKey.MY_STORE_NEWS_REQUEST_TYPE_INFO, new GetMystoreNewsModel(GetMystoreNewsModel.NEWS_TYPE_INFO));

        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.MYSTORE_NEWS.getGadgetId(),
                new MyStoreNewsTile.Creator());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returning false leaves the intent for other modules.
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle data) {
        return false;
    }
}
