package com.dorritor.global.modules.ut_camera;

import com.dorritor.global.modules.SimpleModule;

public class UTCameraModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_ut_camera;
		public static int ut_camera_google_play;
	}
}
