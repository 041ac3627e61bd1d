/*
 * Receives Google Cloud Messaging intents that a wakeful receiver has passed on, filters them, and
 * posts a notification with a custom layout that opens MainActivity. onHandleIntent sorts each
 * intent by its action and message type. Registration, send-error and deleted events are only
 * logged or ignored. For ordinary messages it asks PushManager for the push id, the text, the
 * user's push setting and an optional target URL. The last handled push id is kept in the push
 * SharedPreferences, so an id that is delivered again posts nothing. Every normal return first
 * calls completeWakefulIntent, which releases the receiver's wake lock.
 */
package com.dorritor.us.catalogue;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorritor.global.common.DebugLogger;
import com.yumemi.ja.push.PushManager;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * ログ処理
	 */
	private DebugLogger logger_ = null;
	private static final String TAG = "Push-GcmIntentService";
	private NotificationManager mNotificationManager;

	{
		logger_ = new DebugLogger(getClass(), TAG);
	}

	private NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logger_.log("onHandleIntent", intent.toURI());

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// With null or empty extras nothing is handled, but the wake lock is still released at the
		// end of the method.
		if (extras != null && !extras.isEmpty()) {
			// Registration is recognised by the intent action, not by the GCM message type used in
			// the branches below.
			if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
				String registration = intent.getStringExtra("registration_id");
				if (registration != null) {
					Log.d(TAG, "[registration_id] " + registration);
				}
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// ignore
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// ignore
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				PushManager pushMan = PushManager.getInstance();
				int pushId = pushMan.getPushId(intent);
				String message = pushMan.getPushMessage(intent);
				// This early return skips the final completeWakefulIntent call, so the wake lock
				// must be released here.
				if (message == null || pushMan.getPushSetting() == false) {
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				// プッシュ処理済みチェック
				SharedPreferences usPref = LocalConfig.getPushUserSetting(getApplicationContext());
				// An id of 0 counts as "no id". Only the single most recent id is remembered: with
				// last=5, push 6 stores 6 and posts, and a later push 5 differs from 6, so it
				// posts again.
				if (pushId != 0 && pushId != usPref.getInt(LocalConfig.PREF_PUSH_LAST_PUSH_ID, 0)) {
					// 一度処理したプッシュIDを記録しておく
					usPref.edit().putInt(LocalConfig.PREF_PUSH_LAST_PUSH_ID, pushId).commit();

					String targetUrl = null;
					boolean transitionFlag = pushMan.getTransitionFlag(intent);
					// Without the transition flag, targetUrl stays null and the notification opens
					// MainActivity without data.
					if (transitionFlag) {
						targetUrl = pushMan.getTransition(pushId);
					}
					sendNotification(pushId, message, targetUrl);
				}
			}
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Put the message into a notification and post it.
	 * 
	 * @param msg
	 */
	private void sendNotification(int pushId, String msg, String targetUrl) {

		logger_.log("sendNotification", "pushId=" + pushId + " msg=" + msg + " url=" + targetUrl);

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(LocalConfig.BUNDLE_KEY_PUSH_ID, pushId);
		intent.putExtra(LocalConfig.BUNDLE_KEY_PUSH_MESSAGE, msg);
		// FLAG_ACTIVITY_NEW_TASK is required when a service, not an activity, starts an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		if (targetUrl != null) {
			intent.setData(Uri.parse(targetUrl));
		}

		// 通知メッセージ
		String notifyString = getString(R.string.app_name);

		// Intents that differ only in their extras match the same PendingIntent for request code
		// 0. FLAG_UPDATE_CURRENT then overwrites the earlier extras with this push's id and
		// message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 任意のレイアウトを通知バーに表示
		Notification notification = new Notification(R.drawable.icon_notification, notifyString, System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = null;
		// API 14 and above get the _jb layout variant; older releases get the plain layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_jb);
		} else {
			contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
		}
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.text, msg);

		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
		// The push id doubles as the notification id, so a push reusing an id replaces that
		// notification, while distinct ids stack.
		mNotificationManager.notify(pushId, notification);
	}
}
