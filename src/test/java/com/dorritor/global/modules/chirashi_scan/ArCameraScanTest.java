package com.dorritor.global.modules.chirashi_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryHookManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.TileFactory;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.LocalConfigurationHandler;
import com.dorritor.us.catalogue.ResourceConfig;
import com.metaio.sdk.jni.MetaioSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * uniqloapp://arcamera: the splash loads the markers and the tracking file of the backend
 * stand-in, the menu opens the scanner, and a flyer picture held before the camera for 2 s opens
 * its page (one link) or the popup (several links).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArCameraScanTest {

    private final List<String> opened_ = new ArrayList<String>();
    private Context context_;
    private FragmentActivity activity_;

    @Before
    public void setUp() throws Exception {
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        BackendServer.start(BackendServer.defaultPort());

        context_ = RuntimeEnvironment.getApplication();
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context_));
        ResourceConfig.configure();
        FragmentFactory.setInstance(new FragmentFactory());
        StoryHookManager.newInstance();
        final StoryManager sm = StoryManager.newInstance();
        TileFactory.newInstance();
        IoThread.getInstance().run();
        AnalyticsManager.initialize(context_);
        final UserSettingsModel settings = new UserSettingsModel(context_.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        final UserSettingsModel.Editor editor = settings.edit();
        settings.setArCameraGuideSeen(true, editor);
        editor.commit();
        final ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context_, settings);
        mm.register(ModelKey.IMAGE_MANAGER, new ImageManager(context_));
        final StartModel start = new StartModel(context_);
        mm.register(ModelKey.START, start);
        start.startRequest();
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !start.isBusy();
            }
        }, 5000));
        new ArCameraModule().onLoadModule(ModuleManager.newInstance(context_));

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(com.dorritor.global.R.layout.main);
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
        // records the web pages opened
        sm.getUrlLookupHandlers().add(0, new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                if (url.startsWith("http")) {
                    opened_.add(title + " " + url);
                }
                return null;
            }
        });
    }

    /** Runs the main looper (and its clock) until the condition holds or millis have passed. */
    private static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    private boolean resumed(final Class<?> type) {
        for (Fragment window : activity_.getSupportFragmentManager().getFragments()) {
            if (window != null && window.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : window.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.isResumed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Dialog popup() {
        for (Fragment f : activity_.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void markerHeldForTwoSecondsOpensItsLinkOrThePopup() throws Exception {
        StoryManager.getInstance().openModalWindow("uniqloapp://arcamera");
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return resumed(ArCameraMenuFragment.class);
            }
        }, 10000));
        assertTrue(context_.getFileStreamPath(context_.getString(R.string.ar_camera_track_file_name)).isFile());

        activity_.findViewById(R.id.s_button_ar_scan).performClick();
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return resumed(ArCameraFragment.class);
            }
        }, 5000));
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 500);

        // a marker the tracking file does not hold is not recognised
        assertEquals(false, MetaioSDK.simulateTracking(9, true));

        // marker 1 has one link: its page opens once it has been tracked for 2 s
        assertTrue(MetaioSDK.simulateTracking(1, true));
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 300);
        assertEquals("[]", opened_.toString());
        Thread.sleep(2000);
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !opened_.isEmpty();
            }
        }, 3000));
        assertEquals("[Fleece Jacket http://127.0.0.1:" + BackendServer.defaultPort() + "/web/ar/fleece_jacket.html]",
                opened_.toString());

        // marker 2 has three links and a product: the popup shows its price and reviews
        MetaioSDK.simulateTracking(1, false);
        assertTrue(MetaioSDK.simulateTracking(2, true));
        Thread.sleep(2000);
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return popup() != null;
            }
        }, 12000));
        final Dialog popup = popup();
        assertEquals("Ultra Light Down Jacket", text(popup, R.id.ar_camera_goods_name));
        assertEquals("$69.90", text(popup, R.id.ar_camera_goods_price));
        assertEquals("128 reviews", text(popup, R.id.ar_camera_goods_review));
        assertEquals(1, opened_.size());
    }
}
