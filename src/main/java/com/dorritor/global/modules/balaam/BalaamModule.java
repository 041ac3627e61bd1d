/*
 * A module whose only content is a static balaam_tile resource id slot.
 */
package com.dorritor.global.modules.balaam;

import com.dorritor.global.modules.SimpleModule;

public class BalaamModule extends SimpleModule {

	public static class ResourceConfig {
		public static int balaam_tile;
	}
}
