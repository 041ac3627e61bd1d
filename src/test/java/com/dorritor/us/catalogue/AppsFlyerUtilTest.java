package com.dorritor.us.catalogue;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerUtilTest {

    @Test
    public void theKeyIsSetOnTheFirstLaunchOnlyAndTrackingIsSentOnEach() throws Exception {
        AppRunner.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        AppRunner.launch(launch).pause().stop().destroy();
        AppRunner.launch(launch);
        assertEquals(1, count("SDK Initialization"));
        assertEquals(2, count("SendTracking"));
    }

    private static int count(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
