/*
 * Implements the Module callbacks as no-ops: creating and loading do nothing, and onNewIntent and
 * onPushNotificationReceived return false, so no intent or notification is claimed.
 */
package com.dorritor.global.modules;

import android.content.Intent;
import android.os.Bundle;

/**
 * 
 * サービスモジュールの基本実装です。
 * 
 */
public class SimpleModule implements Module {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	@Override
	public boolean onPushNotificationReceived(Bundle notification) {
		return false;
	}
}
