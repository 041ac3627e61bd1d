/*
 * Only holds three resource ids for the app to assign, with no load behaviour of its own.
 */
package com.dorritor.global.modules.uniqlock;

import com.dorritor.global.modules.SimpleModule;

public class UniqlockModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_uniqlock;
		public static int uniqlock;
		public static int uniqlock_location;
	}
}
