/*
 * Wires the AR camera feature into the app when the module loads. It registers four models in
 * ModelManager: the AR camera model, the API model, a product lookup model, and a popup model
 * built from the product lookup model. It also registers the tile creator under the AR camera
 * gadget id and adds a URL handler to StoryManager. That handler turns the AR camera URL into
 * either the guide fragment or the splash fragment.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.global.GetItemInfoByProductIDModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.chirashi_scan.popup_dialog.ARPopupDialogModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

/**
 * ARカメラモジュールクラス
 */

public class ArCameraModule implements Module{

	public static class ResourceConfig{
		
		public static int ar_tutorial_fragment;
		
		public static int ar_menu_fragment;
		
		public static int ar_menu_notice_text;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
	
	@Override
	public void onLoadModule(ModuleManager moduleManager){
	    final ModelManager mm = ModelManager.getInstance();
	    final ImageManager imageMan = (ImageManager) mm.get(ModelKey.IMAGE_MANAGER);

	    // This model and the popup model below share the one ImageManager instance fetched above.
	    final ArCameraModel arCameraModel = new ArCameraModel(imageMan);
	    mm.register(ModelKey.ArCamera, arCameraModel);
        TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.AR_CAMERA.getGadgetId(),
                new ArCameraTile.Creator());
		
        // 作ったモデルを登録
        mm.register(ModelKey.ArCameraApi, new ArCameraApiModel());

	    // 商品検索用のモデル
	    mm.register(ModelKey.GET_PRODUCT_INFO, new GetItemInfoByProductIDModel());
	    // This must run after the register call above so that the popup model receives the
	    // instance just registered under GET_PRODUCT_INFO.
	    final GetItemInfoByProductIDModel itemInfoModel = ModelStore.get(ModelKey.GET_PRODUCT_INFO);

        // ポップアップ用のモデル
        mm.register( ModelKey.AR_CAMERA_POPUP, new ARPopupDialogModel(itemInfoModel, imageMan));
        
        // uniqloapp://arcamera という scheme が読み込まれた時の処理を登録
        final StoryManager.UrlLookupHandler urlLookupHandler = new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager sm, String title, String url) {
                UQFragment result = null;
                final FragmentFactory factory = FragmentFactory.getInstance();
                // Any other URL leaves result null, so the handler returns null for it.
                if (url.startsWith("uniqloapp://arcamera")) {
                    // アクセス解析タグ
                    AnalyticsManager.ALOG("/ar/", null);
                    
                    final UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
        			final StartModel start = ModelStore.get(ModelKey.START);
                    // TextUtils.isEmpty treats both null and an empty string as having no guide
                    // description.
                    String description = start.getResult().getChirashiScanDescUrl();
                    
        			// For example, a first-time user with a non-empty description URL gets the
        			// guide fragment. Once the flag is set, or when the URL is empty, they go
        			// straight to the splash fragment. The splash path always writes the flag as
        			// true, which also clears the NEW mark that ArCameraTile shows while the guide
        			// is unseen.
        			if (TextUtils.isEmpty(description) || userSettings.isArCameraGuideSeen()) {
                    	final UserSettingsModel.Editor editor = userSettings.edit();
                        userSettings.setArCameraGuideSeen(true, editor);
                        editor.commit();
                        
        				result = ArCameraSplashFragment.newInstance(factory);
        			}else{
        		        result = ArCameraGuideFragment.newInstance(factory);
        			}
                }
                return result;
            }
        };
        StoryManager.getInstance().getUrlLookupHandlers().add(urlLookupHandler);
	}	
	
	/**
	 * Push notifications and new intents are not handled by this module; both callbacks return
	 * false.
	 */
	@Override
	public boolean onPushNotificationReceived(Bundle bundle){
		return false;
	}

	@Override
	public boolean onNewIntent(Intent intent){
		return false;
	}
}
