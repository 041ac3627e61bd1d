/*
 * Receives the push broadcast and forwards it, under a wake lock, to GcmIntentService in this
 * package.
 */
package com.dorritor.us.catalogue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push message and hands it on to {@link GcmIntentService} while holding a wake lock,
 * which GcmIntentService releases with {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component sends the intent only to the service of this package.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// The result code reports the broadcast as handled to the sender.
		setResultCode(Activity.RESULT_OK);
	}
}
