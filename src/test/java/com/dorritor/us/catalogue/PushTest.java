package com.dorritor.us.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorritor.global.modules.news.NewsFragment;
import com.dorritor.server.BackendServer;
import com.yumemi.ja.push.implementation_detail.PushSdkStoragePreference;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendServer server_;
    private Application app_;
    private ShadowNotificationManager notifications_;

    @Before
    public void setUp() throws Exception {
        server_ = AppRunner.server();
        server_.clearRequests();
        app_ = RuntimeEnvironment.getApplication();
        notifications_ = shadowOf((NotificationManager) app_.getSystemService(Context.NOTIFICATION_SERVICE));
        AppRunner.finishTutorial(AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClass(app_, MainActivity.class)).get());
    }

    private void receive(String pushId, String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "gcm").putExtra("push_id", pushId)
                .putExtra("message", message).putExtra("transition", "1");
        app_.sendOrderedBroadcast(push, null);
        AppRunner.settle();
    }

    @Test
    public void aPushIsShownOncePerIdAndNotWhenTheSettingIsOff() {
        receive("1", "Sale starts today");
        // The same push id arrives twice but only one notification may result; it is then looked
        // up under notification id 1.
        receive("1", "Sale starts today");
        assertEquals(1, notifications_.size());
        assertNotNull(notifications_.getNotification(1));

        // Turning the push setting off through the push SDK's own preference must suppress later
        // pushes, so the count stays at 1.
        new PushSdkStoragePreference(app_).setPushSetting(false);
        receive("2", "New store");
        assertEquals(1, notifications_.size());
    }

    @Test
    public void tappingThePushReportsTheConversionAndOpensItsLink() throws Exception {
        receive("1", "News for you");
        Notification notification = notifications_.getNotification(1);
        // The saved intent inside the notification's PendingIntent is what a tap would fire, so
        // launching it directly acts as the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("uniqloapp://uniqlo_news", tap.getDataString());

        final ActivityController<MainActivity> opened = AppRunner.launch(tap);
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one conversion report is required, so a repeated report fails the wait
                // as well as a missing one.
                return !server_.requests().isEmpty() && conversions() == 1;
            }
        }, 3000));
        assertNotNull(AppRunner.find(opened.get(), NewsFragment.class));
    }

    private int conversions() {
        int count = 0;
        for (BackendServer.Recorded r : server_.requests()) {
            // Matching on the path's end lets any prefix before the conversion endpoint count.
            if (r.path.endsWith("/us/push/conversion")) {
                count++;
            }
        }
        return count;
    }
}
