/*
 * Collects this app's constants and small helpers. It provides the SharedPreferences files for
 * tutorial and push state, the Intent extra keys shared between the push service and MainActivity,
 * a click listener that composes a support mail, a builder for the job-information scheme URL, and
 * a default location read from resources. All members are static except the nested location
 * handler, which reads its coordinates once in its constructor.
 */
package com.dorritor.us.catalogue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Locale;

public class LocalConfig {
	public static SharedPreferences getTutorialUserSetting(Context context) {
		// The preference file name carries its own version suffix, so renaming it starts from
		// empty settings.
		return context.getSharedPreferences("local-US-tutorial-v1", Context.MODE_PRIVATE);
	}

	/**
	 * GcmIntentService reads and writes this key to spot push ids it has already handled.
	 */
	public static final String PREF_PUSH_LAST_PUSH_ID = "last_push_id";

	public static SharedPreferences getPushUserSetting(Context context) {
		return context.getSharedPreferences("local-US-push-v1", Context.MODE_PRIVATE);
	}

	/** 郵便番号桁数 **/
	public static final int ZIP_CODE_DIGIT = 10;
	public static final String LOCALE_STRING = "US";

	public static final String BUNDLE_KEY_PUSH_ID = "push_id";
	public static final String BUNDLE_KEY_PUSH_MESSAGE = "push_message";
	/** プッシュ通知からの遷移の場合にIntent extrasに渡す文字列 */
	public static final String BUNDLE_KEY_PUSH_BARCODE_ITEM_URL = "barcode_item_url";
	public static final String BUNDLE_KEY_PUSH_BARCODE_REVIEW_URL = "barcode_review_url";

	/**
	 * サンジクチュートリアルのプリファレンスキー
	 */
	public static String getPrefKeySanjikuTutorial(int version) {
		// Locale.US keeps the digits ASCII; for example, version 3 gives "sanjiku-3".
		return String.format(Locale.US, "sanjiku-%d", version);
	}

	public static View.OnClickListener supportButtonClicked = new View.OnClickListener() {
		/*
		 *  サポートボタンの押下イベント
		 */
		@Override
		public void onClick(View view) {

			Context ctx = view.getContext();
			UserSettingsModel userSettings = ModelManager.getInstance().getUserPreferences();
			String appVersion = "";

			// If the lookup throws, appVersion stays "" and the version line is still appended
			// below, just with an empty value. It is skipped only when the lookup returns null.
			try {
				appVersion = GlobalConfig.getAppliVersionForUser(ctx);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// The mail format resource receives, in order: the mail text, the display user id, the
			// OS release, the brand, the model and the manufacturer. A null pointer here, such as
			// a null userSettings, is caught, and no mail is opened.
			try {

				// メール本文生成
				String message = String.format(ctx.getString(R.string.settings_mail_info), ctx.getString(R.string.settings_mail_text),
						userSettings.getDisplayUserId(), Build.VERSION.RELEASE, Build.BRAND, Build.MODEL, Build.MANUFACTURER);

				if (appVersion != null) {
					message += String.format(ctx.getString(R.string.settings_mail_app_version), appVersion);
				}

				final Uri uri = Uri.parse("mailto:support@mail.example");
				final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.settings_mail_title));
				intent.putExtra(Intent.EXTRA_TEXT, message);

				// Launching the mail app is delegated to StoryManager rather than calling
				// startActivity here.
				StoryManager.getInstance().openExternalApp(intent);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 求人情報ページのアプリスキーマURLの生成メソッド
	 * 
	 * @param startModel
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static final String APP_SCHEMA_JobInformation(Start startModel) throws UnsupportedEncodingException {
		// URI.create throws IllegalArgumentException for a malformed job URL; only
		// UnsupportedEncodingException is declared.
		return GlobalConfig.APP_SCHEMA_WebSchema(startModel.getJobInformationTitle(), URI.create(startModel.getJobInformationUrl()));
	}

	/**
	 * デフォルト位置情報の設定です。
	 */
	public static class UQLocationManagerDefaultLocationHandler implements GlobalConfig.UQLocationHandler {

		private final float latitude_;
		private final float longitude_;

		public UQLocationManagerDefaultLocationHandler(Context context) {
			// The default_location array holds latitude at index 0 and longitude at index 1; a
			// missing entry yields 0. The reads must happen before recycle.
			TypedArray typedArray = context.getResources().obtainTypedArray(R.array.default_location);
			latitude_ = typedArray.getFloat(0, 0);
			longitude_ = typedArray.getFloat(1, 0);
			typedArray.recycle();
		}

		@Override
		public float getLatitude() {
			return latitude_;
		}

		@Override
		public float getLongitude() {
			return longitude_;
		}

	}
}
