/*
 * Wires the flyer feature into the app when the module loads. It registers a ChirashiModel built
 * on the START model, a tile creator for the CHIRASHI gadget, and a URL handler that opens
 * ChirashiFragment. ResourceConfig carries the app's layout and string ids; the tile and the
 * fragment read them.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Intent;
import android.os.Bundle;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

/**
 * チラシモジュールクラス: registers ChirashiModel, the chirashi tile and the
 * "uniqloapp://chirashi" flyer screen.
 */
public class ChirashiModule implements Module {

    /** Resource ids of the app, set by its ResourceConfig.configure before the module loads. */
    public static class ResourceConfig {

        /**
         * Like the other fields, this stays 0 until the app sets it, so the tile and the fragment
         * can only inflate or format once the ids are configured.
         */
        public static int tile_chirashi;

        public static int view_chirashi;

        public static int chirashi_title;

        public static int chirashi_title_format;

        public static int chirashi_date_format;

        public static int chirashi_week_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        final ModelManager mm = ModelManager.getInstance();
        // The model follows the START model, whose chirashi_api_domain addresses the chirashi API,
        // so START has to be registered before this module loads.
        mm.register(ModelKey.CHIRASHI, new ChirashiModel(ModelStore.get(ModelKey.START)));

        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.CHIRASHI.getGadgetId(),
                new ChirashiTile.Creator());

        // uniqloapp://chirashi という scheme が読み込まれた時の処理を登録
        StoryManager.getInstance().getUrlLookupHandlers().add(new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                if (url.startsWith("uniqloapp://chirashi")) {
                    return ChirashiFragment.newInstance(FragmentFactory.getInstance());
                }
                return null;
            }
        });
    }

    @Override
    public boolean onPushNotificationReceived(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
