/*
 * When loaded, registers the banner model under BANNER_INFO and the slide-show tile creator under
 * the STORES_SLIDE_SHOW gadget id. The tile looks the model up under that same key.
 */
package com.dorritor.global.modules.stores;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.SimpleModule;
import com.dorritor.global.tile.TileFactory;

public class StoresModule extends SimpleModule {

	/**
	 * Resource ids that stay 0 until the app assigns them. The tile inflates
	 * tile_stores_slide_show and uses banner_default as the picture placeholder.
	 */
	public static class ResourceConfig {
		public static int tile_stores_slide_show;
		public static int tile_man_category_menu;
		public static int banner_default;
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		ModelManager.getInstance().register(ModelKey.BANNER_INFO, new GetBannerInfoModel());
		TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.STORES_SLIDE_SHOW.getGadgetId(),
				new StoresSlideShowTile.Creator());
	}
}
