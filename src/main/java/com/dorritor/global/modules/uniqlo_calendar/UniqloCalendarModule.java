package com.dorritor.global.modules.uniqlo_calendar;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.SimpleModule;

import java.util.Locale;

public class UniqloCalendarModule extends SimpleModule {

	public static class ResourceConfig {
		public static int tile_uniqlo_calendar;
	}

	/**
	 * The locale and the resource ids (weather names, weather ids, drawables, texts, left images,
	 * default weather id) describe the calendar tile; the model asks the weather API once a day.
	 */
	public UniqloCalendarModule(Locale locale, int nameArrayId, int weatherIdArrayId, int drawablesArrayId,
			int textArrayId, int leftImagesArrayId, int defaultWeatherId) {
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		ModelManager mm = ModelManager.getInstance();
		mm.register(ModelKey.UNIQLO_CALENDAR, new UniqloCalendarModel(mm.getApplicationContext()));
	}
}
