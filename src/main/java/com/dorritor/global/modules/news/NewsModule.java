/*
 * Registers the news feature with the application. It adds a tile creator for the news gadget, a
 * URL handler that turns the two news custom-scheme links into NewsFragment instances, and the
 * news API model built from the start and image models. Constructor flags decide whether a stored
 * zip code is required first, whether tabs may appear, and which news type the first link opens
 * when tabs are shown. The handler reads the store_no and tab_flag query parameters through the
 * helpers at the end to build the fragment arguments.
 */
package com.dorritor.global.modules.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.ImageBaseUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;

public class NewsModule implements com.dorritor.global.modules.Module {

	/**
	 * Fields start at 0 and must be assigned before NewsFragment inflates view_news.
	 */
	public static class ResourceConfig {
		public static int tile_news;
		public static int tile_store_news;
		public static int view_news;
		public static int view_news_item;
	}

	/**
	 * Used only when a type-1 link arrives with tabs enabled; see getNewsType.
	 */
	private int defaultUniqloTab_ = NewsFragment.NEWS_TYPE_UNIQLO;
	private boolean userRegistrationRequired_;
	private boolean defaultTabEnabled_;

	private static final String PARAM_TAB_FLAG = "tab_flag";
	private static final String PARAM_STORE_NO = "store_no";

	public NewsModule(boolean isRequireRegistration, boolean hasTab, int defaultUniqloTab) {
		setUserRegistrationRequired(isRequireRegistration);
		setDefaultTabEnabled(hasTab);
		setDefaultUniqloTab(defaultUniqloTab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {

		TileFactory tileFactory = TileFactory.getInstance();
		tileFactory.register(GetLayoutInfoModel.GadgetId.NEWS.getGadgetId(),
				new NewsTile.Creator(NewsTile.NewsType.UNIQLO_NEWS));

		StoryManager.getInstance().getUrlLookupHandlers()
				.add(new StoryManager.UrlLookupHandler() {
					@Override
					public UQFragment queryUrl(StoryManager sm, String title,
							String targetUrl) {

						// Matched by prefix, so any path or query after these schemes is accepted;
						// all other URLs get null from this handler.
						final boolean isUniqloNews = targetUrl
								.startsWith("uniqloapp://uniqlo_news");
						final boolean isMyStoreNews = targetUrl
								.startsWith("uniqloapp://mystore_news");
						final boolean isNews = isUniqloNews || isMyStoreNews;

						if (isNews) {
							UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
							// When registration is required and no zip code is stored, the
							// registration screen opens instead of the news.
							if (isUserRegistrationRequired() && null == pref.getZipCode()) {
								return StoryManager.getInstance().queryUrl(
										"uniqloapp://user_registration");
							} else {
								final Uri uri = Uri.parse(targetUrl);
								final long storeNo = getStoreNo(uri);
								final boolean tabEnabled = isTabEnabled(uri);
								// The fragment gets the same tab flag used to pick the type, so
								// type and tab visibility stay consistent.
								final int newsType = getNewsType(isUniqloNews, tabEnabled);

								return NewsFragment.newInstance(FragmentFactory
										.getInstance(), newsType, storeNo, tabEnabled);
							}
						}

						return null;
					}
				});

		// ///////////////////////////
		// Models
		// ///////////////////////////

		final ModelManager modelManager = ModelManager.getInstance();
		
		// The start model is cast to ImageBaseUrlSupplier here, so it must implement that
		// interface.
		final ImageBaseUrlSupplier imageBaseUrlSupplier = (ImageBaseUrlSupplier) modelManager.get(ModelKey.START);
		final ImageManager imageManager = (ImageManager)modelManager.get(ModelKey.IMAGE_MANAGER);

		NewsApiModel newsApiModel = new NewsApiModel(imageBaseUrlSupplier, imageManager);
		modelManager.register(ModelKey.NEWS, newsApiModel);		
	}

	@Override
	public boolean onPushNotificationReceived(Bundle data) {
		return false;
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	public boolean isUserRegistrationRequired() {
		return userRegistrationRequired_;
	}

	public void setUserRegistrationRequired(boolean userRegistrationRequired) {
		this.userRegistrationRequired_ = userRegistrationRequired;
	}

	////////////////////
	// private
	////////////////////

	public boolean isTabEnabled(Uri uri) {
		// True only when store news is available globally, this module allows tabs, and tab_flag
		// is exactly "1"; for example "tab_flag=true" or a missing flag gives false.
		boolean result = false;

		if (GlobalConfig.isStoreNewsAvailable() && isDefaultTabEnabled()) {
			String tabFlag = uri.getQueryParameter(PARAM_TAB_FLAG);
			result = TextUtils.equals("1", tabFlag);
		}

		return result;
	}

	private boolean isDefaultTabEnabled() {
		return defaultTabEnabled_;
	}

	private void setDefaultTabEnabled(boolean defaultTabEnabled) {
		this.defaultTabEnabled_ = defaultTabEnabled;
	}

	private int getDefaultUniqloTab() {
		return defaultUniqloTab_;
	}

	private void setDefaultUniqloTab(int defaultUniqloTab) {
		this.defaultUniqloTab_ = defaultUniqloTab;
	}

	private long getStoreNo(Uri uri) {
		// Returns 0, meaning no store, when store_no is missing or not a number. For example,
		// "store_no=abc" logs the parse error and yields 0.
		long storeNo = 0;
		final String storeNoString = uri.getQueryParameter(PARAM_STORE_NO);
		if (storeNoString != null) {
			try {
				storeNo = Long.parseLong(storeNoString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return storeNo;
	}

	private int getNewsType(boolean isUniqloNews, boolean tabEnabled) {
		// A store-news link always gives type 2. A type-1 link gives type 1 unless tabs are
		// enabled, in which case the configured default tab is used, so a default of 2 opens the
		// store tab first.
		return isUniqloNews ? (tabEnabled ? getDefaultUniqloTab()
				: NewsFragment.NEWS_TYPE_UNIQLO) : NewsFragment.NEWS_TYPE_MYSTORE;
	}
}
