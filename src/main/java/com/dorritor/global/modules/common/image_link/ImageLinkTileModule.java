package com.dorritor.global.modules.common.image_link;

import com.dorritor.global.modules.SimpleModule;

public class ImageLinkTileModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_image_link;
	}
}
