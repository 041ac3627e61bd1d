package com.dorritor.global.models.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSettingsModelTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE);
    }

    @Test
    public void committedSettingsPersistAndNotifyOncePerCommit() {
        UserSettingsModel settings = new UserSettingsModel(prefs());
        final List<Object> notified = new ArrayList<Object>();
        settings.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                notified.add(o);
            }
        });
        assertFalse(settings.isTutorialSeen());
        assertNull(settings.getZipCode());

        UserSettingsModel.Editor editor = settings.edit();
        settings.setTutorialSeen(true, editor);
        settings.setArCameraGuideSeen(true, editor);
        settings.setLatitude(40.75f, editor);
        settings.setLongitude(-73.98f, editor);
        settings.setManualUpdateDialogDisplayed(true, editor);
        // nothing is stored or notified before the commit
        assertFalse(settings.isTutorialSeen());
        assertTrue(notified.isEmpty());
        editor.commit();

        assertEquals(1, notified.size());
        assertSame(settings, notified.get(0));
        UserSettingsModel reread = new UserSettingsModel(prefs());
        assertTrue(reread.isTutorialSeen());
        assertTrue(reread.isArCameraGuideSeen());
        assertFalse(reread.isBarcodeTutorialSeen());
        assertEquals(40.75f, reread.getLatitude(), 0f);
        assertEquals(-73.98f, reread.getLongitude(), 0f);
        assertTrue(System.currentTimeMillis() - reread.getManualUpdateLastChecked() < 60000L);
        // the installation id is made once
        assertEquals(settings.getDeviceUuid(), reread.getDeviceUuid());
    }
}
