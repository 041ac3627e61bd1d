/*
 * Holds the locale and resource ids that the calendar tile reads directly through package-private
 * fields. When loaded, it registers the calendar model, built with the application context, and a
 * tile creator bound to this module. getWeatherIndex turns the model's stored weather id into the
 * single position used in every parallel array.
 */
package com.dorritor.global.modules.uniqlo_calendar;

import android.content.res.Resources;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.SimpleModule;
import com.dorritor.global.tile.TileFactory;

import java.util.Locale;

public class UniqloCalendarModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_uniqlo_calendar;
	}

	/**
	 * Read directly by UniqloCalendarTile. The name, text, drawable and left-image arrays must
	 * follow the weather id array's order, because one index selects from all of them.
	 */
	final Locale locale_;
	final int nameArrayId_;
	final int weatherIdArrayId_;
	final int drawablesArrayId_;
	final int textArrayId_;
	final int leftImagesArrayId_;
	final int defaultWeatherId_;

	/**
	 * The locale and the resource ids (weather names, weather ids, drawables, texts, left images,
	 * default weather id) describe the calendar tile; the model asks the weather API once a day.
	 */
	public UniqloCalendarModule(Locale locale, int nameArrayId, int weatherIdArrayId, int drawablesArrayId,
			int textArrayId, int leftImagesArrayId, int defaultWeatherId) {
		locale_ = locale;
		nameArrayId_ = nameArrayId;
		weatherIdArrayId_ = weatherIdArrayId;
		drawablesArrayId_ = drawablesArrayId;
		textArrayId_ = textArrayId;
		leftImagesArrayId_ = leftImagesArrayId;
		defaultWeatherId_ = defaultWeatherId;
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		ModelManager mm = ModelManager.getInstance();
		mm.register(ModelKey.UNIQLO_CALENDAR, new UniqloCalendarModel(mm.getApplicationContext()));
		TileFactory.getInstance().register(GetLayoutInfoModel.GadgetId.UNIQLO_CALENDAR.getGadgetId(),
				new UniqloCalendarTile.Creator(this));
	}

	/**
	 * @return the index of the weather id in the weather id array; for an id not in it, the index
	 *         of the default weather id.
	 */
	public int getWeatherIndex(Resources res, int weatherId) {
		int[] ids = res.getIntArray(weatherIdArrayId_);
		// If the default id is not in the array, index 0 is used.
		int defaultIndex = 0;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == weatherId) {
				// Example: ids {10, 20, 30} with default 30. Weather id 20 returns 1, while 99 or
				// -1 scans the whole array and returns 2.
				return i;
			}
			// defaultWeatherId_ is the resource id of an integer, so the default value is read
			// from resources and not compared directly.
			if (ids[i] == res.getInteger(defaultWeatherId_)) {
				defaultIndex = i;
			}
		}
		return defaultIndex;
	}
}
