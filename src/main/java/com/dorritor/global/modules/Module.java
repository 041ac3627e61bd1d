/*
 * Contract every service module implements: ModuleManager calls onLoadModule when the module is
 * added, then forwards the main activity's events to each module in load order.
 */
package com.dorritor.global.modules;

import android.content.Intent;
import android.os.Bundle;

/**
 * A service module: loaded once by the application, then told about the main activity's creation,
 * its new intents and push notifications.
 */
public interface Module {

    /**
     * Called by ModuleManager.loadModule at once: the module registers its models, tiles and URL
     * lookup handlers here.
     */
    public void onLoadModule(ModuleManager moduleManager);

    /**
     * Every loaded module receives this call, regardless of what the others do.
     */
    public void onCreate(Bundle savedInstanceState);

    /**
     * @return true when the module handled the intent.
     */
    public boolean onNewIntent(Intent intent);

    /**
     * @return true when the module handled the notification.
     */
    public boolean onPushNotificationReceived(Bundle notification);
}
