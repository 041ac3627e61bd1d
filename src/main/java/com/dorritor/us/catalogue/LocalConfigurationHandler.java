/*
 * Supplies this app's answers to the shared GlobalConfig.LocalConfiguration interface. Most
 * methods read strings, integers or booleans from this app's resources, and a few return fixed
 * values. The URL methods decide where links go. checkExternalAppUrl hands store links and
 * camera/wakeup scheme links to external apps through StoryManager, and offers a confirmation
 * dialog when the target app is missing. shouldOverrideUrlLoading sends in-app scheme links to a
 * modal fragment. The two web-scheme builders percent-encode a URL and a title into this app's
 * web-scheme format. Only the application context is kept, so no activity is referenced.
 */
package com.dorritor.us.catalogue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;

/**
 * global項目のアプリケーション毎の動作をコントロールします。
 * 「カメラアプリ」Schemeに対応するには、utcamera:// or uniqlowakeup:// の文字列を検出したら、外部アプリ起動時と同じ処理をお願いします。
 * 
 */
public class LocalConfigurationHandler implements GlobalConfig.LocalConfiguration {

	private final Context context_;

	public LocalConfigurationHandler(Context context) {
		context_ = context.getApplicationContext();
	}

	@Override
	public String getChirashiApiUrl(Start startModel) {
		// A null start model yields null instead of a URL; otherwise the API path resource is
		// appended to the model's domain.
		if (startModel == null) {
			return null;
		} else {
			return startModel.getChirashiApiDomain() + context_.getString(R.string.get_chirashi_api_path);
		}
	}

	@Override
	public void openRouteFinder(UserSettingsModel pref, float lat, float lon) {
		try {
			final float currentLat = pref.getLatitude();
			final float currentLng = pref.getLongitude();
			// Format arguments are the stored current latitude and longitude, followed by the
			// destination latitude and longitude.
			final String url = context_.getString(R.string.google_maps_rout_url_format, currentLat, currentLng, lat, lon);

			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			StoryManager.getInstance().openExternalApp(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean checkExternalAppUrl(String url) {
		boolean result = false;
		// Any other URL returns false, so the caller goes on handling it itself.
		if (url != null && (url.startsWith("market:") || url.startsWith("utcamera:") || url.startsWith("uniqlowakeup:"))) {

			// SDK 16未満では'+'をスペースに置換する
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Below API 16, '+' is turned into a space before the URL is parsed.
				url = url.replace("+", " ");
			}
			final Uri uri = Uri.parse(url);

			if (url.startsWith("market:")) {
				final Uri schemaUri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, schemaUri);
				try {
					StoryManager.getInstance().openExternalApp(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
				// Reported as handled even when no store app could be opened.
				result = true;
			} else {
				try {
					final String appScheme = uri.getScheme() + "://";
					final Uri appSchemeUri = Uri.parse(appScheme);
					final Intent intent = new Intent(Intent.ACTION_VIEW, appSchemeUri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					StoryManager.getInstance().openExternalApp(intent);
				} catch (android.content.ActivityNotFoundException e) {
					// When no app handles the scheme, the dialog shows the link's "title" query
					// value, and OK hands the link's "url" value to the handler below.
					final String alertTitle = context_.getString(R.string.external_app_nav_dialog_text, uri.getQueryParameter("title"));
					final UQAlertDialogFragment dialogFragment = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), null,
							alertTitle);
					dialogFragment.setPositiveButtonClickListener(context_.getString(R.string.external_app_nav_dialog_ok),
							new ExternalAppDialogOkButtonHandler(dialogFragment, uri));
					dialogFragment.setNegativeButtonClickListener(context_.getString(R.string.external_app_nav_dialog_cancel),
							new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									dialogFragment.dismiss();
								}
							});
					StoryManager.getInstance().openDialogFragment(dialogFragment);
				}
				// True on both outcomes, so the caller never loads these scheme URLs itself.
				result = true;
			}
		}

		return result;
	}

	// アラートダイアログのボタン用イベントハンドラ
	private static class ExternalAppDialogOkButtonHandler implements View.OnClickListener {
		private UQAlertDialogFragment dialogFragment;
		private Uri uri;

		ExternalAppDialogOkButtonHandler(UQAlertDialogFragment dialogFragment, Uri uri) {
			this.dialogFragment = dialogFragment;
			this.uri = uri;
		}

		@Override
		public void onClick(View view) {
			dialogFragment.dismiss();
			// A missing "url" parameter just closes the dialog. Otherwise the value is decoded
			// once more before parsing, so it can be percent-encoded inside the outer link.
			final String appSchema = uri.getQueryParameter("url");

			if (appSchema != null) {
				try {
					final Uri appSchemaUri = Uri.parse(Uri.decode(appSchema));
					final Intent intent = new Intent(Intent.ACTION_VIEW, appSchemaUri);
					StoryManager.getInstance().openExternalApp(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean result = false;

		// All five scheme prefixes are claimed as handled, even when queryUrl finds no fragment
		// and nothing is shown.
		if (url != null && (url.startsWith("uniqloapp:") || url.startsWith("uniqlock:") || url.startsWith("uniqlocalendar:")
				|| url.startsWith("utcamera:") || url.startsWith("uniqlowakeup:"))) {

			// Map, WebView等のイベントを横取りして、強制的に遷移させます
			final StoryManager sm = StoryManager.getInstance();
			final UQFragment fragment = sm.queryUrl(url);
			if (fragment != null) {
				sm.swapModalWindow(fragment);
			}
			result = true;
		}

		return result;

	}

	@Override
	public String getUrlFromScheme(String schema) {
		if (schema == null) {
			return null;
		}

		String url = null;
		// Web-scheme links are returned unchanged, http/https links are wrapped with the title
		// "web", and any other scheme gives null.
		if (schema.startsWith("uniqloapp://web?")) {
			url = schema;
		} else if (schema.startsWith("http://") || schema.startsWith("https://")) {
			url = GlobalConfig.APP_SCHEMA_WebSchema("web", schema);
		}
		return url;
	}

	@Override
	public String APP_SCHEMA_WebSchema(String title, URI uri) throws UnsupportedEncodingException {
		final String uriEncoded = Uri.encode(uri.toASCIIString(), "UTF-8");
		final String titleEncoded = Uri.encode(title, "UTF-8");
		// The format receives the encoded URL first and the encoded title second.
		return context_.getString(R.string.app_schema_web_schema, uriEncoded, titleEncoded);
	}

	@Override
	public String APP_SCHEMA_WebSchema(String title, String url) {
		// Same encoding as the URI overload, but the raw string is used, so non-ASCII characters
		// are escaped by Uri.encode itself.
		final String uriEncoded = Uri.encode(url, "UTF-8");
		final String titleEncoded = Uri.encode(title, "UTF-8");
		return context_.getString(R.string.app_schema_web_schema, uriEncoded, titleEncoded);
	}

	@Override
	public String getWeatherApiHost() {
		return context_.getString(R.string.weather_api_host);
	}

	@Override
	public String getWeatherApiPort() {
		return context_.getString(R.string.weather_api_port);
	}

	@Override
	public String getUtCameraPakage() {
		return context_.getString(R.string.ut_camera_pakage);
	}

	@Override
	public String getUtCameraClassName() {
		return context_.getString(R.string.ut_camera_class_name);
	}

	@Override
	public int getBarcodeHistoryCount() {
		return context_.getResources().getInteger(R.integer.barcode_history_count);
	}

	@Override
	public int getARCameraHistoryCount() {
		return context_.getResources().getInteger(R.integer.ar_camera_history_count);
	}

	@Override
	public int getPushDeviceLogHoldCount() {
		return context_.getResources().getInteger(R.integer.push_device_log_hold_count);
	}

	@Override
	public boolean isPushDeviceLogEnable() {
		return context_.getResources().getBoolean(R.bool.push_device_log_enable);
	}

	@Override
	public String getExternalAppNavDialogText() {
		return context_.getString(R.string.external_app_nav_dialog_text);
	}

	@Override
	public String getExternalAppNavDialogOk() {
		return context_.getString(R.string.external_app_nav_dialog_ok);
	}

	@Override
	public String getExternalAppNavDialogCancel() {
		return context_.getString(R.string.external_app_nav_dialog_cancel);
	}

	@Override
	public String getDistanceDisplayType() {
		return context_.getString(R.string.distance_display_type);
	}

	@Override
	public String getLocaleCode() {
		return context_.getString(R.string.locale_code);
	}

	@Override
	public boolean isStoreNewsAvailable() {
		return context_.getResources().getBoolean(R.bool.store_news_available);
	}

	@Override
	public int getStringArrayId() {
		// Returns the resource id, not the array's contents.
		return R.array.local_string_array;
	}

	@Override
	public boolean checkLaunchBrowser(String url) {
		return false;
	}

	@Override
	public boolean isGoogleAnalyticsEnable() {
		return true;
	}

	@Override
	public boolean isMyStoreRegistrationCampaignEnable() {
		return true;
	}
	
	@Override
	public boolean isGpsPermissionRequired() {
		return false;
	}
}
