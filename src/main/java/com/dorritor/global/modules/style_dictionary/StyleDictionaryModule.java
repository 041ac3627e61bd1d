/*
 * Adds no load behaviour of its own; it only holds the tile layout id that the app assigns.
 */
package com.dorritor.global.modules.style_dictionary;

import com.dorritor.global.modules.SimpleModule;

public class StyleDictionaryModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_style_dictionary;
	}
}
