/*
 * Checks across two launches that the tracking library initializes once and sends tracking on
 * every launch, using the dev key from resources. Between the launches, the SDK's static key_
 * field is nulled by reflection to act as a new process. The assertions count messages that
 * ShadowLog captured under two tags whose text starts with a given prefix.
 */
package com.dorritor.us.catalogue;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerUtilTest {

    @Test
    public void theFirstLaunchIsRecordedOnceAndEachLaunchTracksWithTheKey() throws Exception {
        AppRunner.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        AppRunner.launch(launch).pause().stop().destroy();
        // a new process: the SDK holds no key from the first launch
        Field key = AppsFlyerLib.class.getDeclaredField("key_");
        key.setAccessible(true);
        key.set(null, null);
        AppRunner.launch(launch);
        // Over both launches, initialization is expected in the log once, while SendTracking and
        // the dev-key line are expected once per launch, hence the count of 2.
        assertEquals(1, count("AppsFlyer", "SDK Initialization"));
        assertEquals(2, count("AppsFlyer", "SendTracking"));
        String devKey = RuntimeEnvironment.getApplication().getString(R.string.appsflyer_dev_key);
        assertEquals(2, count("AppsFlyerLib", "tracking " + RuntimeEnvironment.getApplication().getPackageName() + " with dev key " + devKey));
    }

    private static int count(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A prefix match lets messages with trailing details still count.
            if (item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
