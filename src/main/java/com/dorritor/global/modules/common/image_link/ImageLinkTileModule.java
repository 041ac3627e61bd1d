/*
 * Registers ImageLinkTile's creator for both image link gadgets, IMAGE_LINK and IMAGE_LINK_WIDE,
 * each with a separate Creator instance. ResourceConfig holds the tile's layout id, which the app
 * sets.
 */
package com.dorritor.global.modules.common.image_link;

import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.SimpleModule;
import com.dorritor.global.tile.TileFactory;

public class ImageLinkTileModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_image_link;
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		TileFactory tileFactory = TileFactory.getInstance();
		tileFactory.register(GetLayoutInfoModel.GadgetId.IMAGE_LINK.getGadgetId(), new ImageLinkTile.Creator());
		tileFactory.register(GetLayoutInfoModel.GadgetId.IMAGE_LINK_WIDE.getGadgetId(), new ImageLinkTile.Creator());
	}
}
