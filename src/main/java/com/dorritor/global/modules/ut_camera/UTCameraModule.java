/*
 * When loaded, registers the camera tile creator for the UT_CAMERA gadget id. The tile inflates
 * tile_ut_camera and, when the app is missing, opens the link in the string resource
 * ut_camera_google_play, both ids assigned by the app.
 */
package com.dorritor.global.modules.ut_camera;

import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.SimpleModule;
import com.dorritor.global.tile.TileFactory;

public class UTCameraModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_ut_camera;
		public static int ut_camera_google_play;
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.UT_CAMERA.getGadgetId(), new UTCameraTile.Creator());
	}
}
