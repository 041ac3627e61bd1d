package com.dorritor.global.modules.chirashi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ChirashiItem;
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

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * uniqloapp://chirashi: the flyer screen shows this week's NORMAL flyer of the chirashi API, and
 * the menu bar's button flips it between front and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChirashiFragmentTest {

    private static final boolean FRONT = true;
    private static final boolean BACK = false;

    private FragmentActivity activity_;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.defaultPort());
        final Context context = RuntimeEnvironment.getApplication();
        GlobalConfig.setCurrentConfiguration(new LocalConfigurationHandler(context));
        ResourceConfig.configure();
        FragmentFactory.setInstance(new FragmentFactory());
        StoryHookManager.newInstance();
        final StoryManager sm = StoryManager.newInstance();
        TileFactory.newInstance();
        IoThread.getInstance().run();
        AnalyticsManager.initialize(context);
        final ModelManager mm = ModelManager.newInstance(Looper.getMainLooper(), context,
                new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE)));
        mm.register(ModelKey.IMAGE_MANAGER, new ImageManager(context));
        final StartModel start = new StartModel(context);
        mm.register(ModelKey.START, start);
        new ChirashiModule().onLoadModule(ModuleManager.newInstance(context));
        // the start answer makes the chirashi model ask the chirashi API
        start.startRequest();

        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        sm.setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
    }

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

    /** @return the picture of the NORMAL flyer's front (true) or back (false) as ImageManager loaded it. */
    private Drawable picture(boolean front) {
        final ChirashiItem item = ((ChirashiModel) ModelStore.get(ModelKey.CHIRASHI))
                .getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
        final ImageManager.ImageDescriptor desc = ((ImageManager) ModelStore.get(ModelKey.IMAGE_MANAGER))
                .tryGet(front ? item.getFrontImageUrl() : item.getBackImageUrl());
        return desc == null ? null : desc.getDrawable();
    }

    /** @return a condition: the flyer screen shows the loaded picture of that side. */
    private Callable<Boolean> shows(final boolean front) {
        return new Callable<Boolean>() {
            public Boolean call() {
                final ImageView image = (ImageView) activity_.findViewById(R.id.imageView);
                return image != null && image.getDrawable() != null && image.getDrawable() == picture(front);
            }
        };
    }

    private void tapFlipButton() {
        final ChirashiMenuBarView bar = (ChirashiMenuBarView) activity_.findViewById(R.id.chirashi_menu_bar);
        // the button spans x 200..440 and y 13.2..85.2 of a bar 100 high
        final float ratio = bar.getHeight() / ChirashiMenuBarView.MENUBAR_HEIGHT;
        final float x = 320 * ratio;
        final float y = 50 * ratio;
        final long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void flipButtonTurnsTheFlyerOver() throws Exception {
        StoryManager.getInstance().openModalWindow("uniqloapp://chirashi");
        assertTrue(runUntil(shows(FRONT), 10000));
        final String period = ((TextView) activity_.findViewById(R.id.message)).getText().toString();
        assertTrue(period, period.matches("[A-Z][a-z]{2} \\d{1,2} \\(Fri\\) - [A-Z][a-z]{2} \\d{1,2} \\(Thu\\)"));

        tapFlipButton();
        assertTrue(runUntil(shows(BACK), 10000));
        tapFlipButton();
        assertTrue(runUntil(shows(FRONT), 10000));
        assertTrue(picture(BACK) != picture(FRONT));
    }
}
