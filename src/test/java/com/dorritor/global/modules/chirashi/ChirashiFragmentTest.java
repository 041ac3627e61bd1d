/*
 * Opens the main screen through SideMenuListFragmentTest.mainScreen, taps the flyer tile, and
 * polls the ImageView until it holds the very Drawable instance that ImageManager cached for the
 * NORMAL flyer's front or back URL. Identity is compared rather than equality, so a check passes
 * only once the screen shows the manager's own loaded picture. The flip is driven by synthetic
 * touch events at a point scaled from the menu bar's design height. The period text is matched
 * against a Friday-to-Thursday pattern.
 */
package com.dorritor.global.modules.chirashi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.modules.generic_webview.WebFragmentTest;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The flyer tile of the main screen opens the flyer screen with this week's NORMAL flyer of the
 * chirashi API, and the menu bar's button flips it between front and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChirashiFragmentTest {

    private static final boolean FRONT = true;
    private static final boolean BACK = false;

    private FragmentActivity activity_;

    @Before
    public void setUp() throws Exception {
        activity_ = SideMenuListFragmentTest.mainScreen().get();
    }

    /**
     * Each pass advances the main looper's clock by 50 ms, so posted and delayed work runs, then
     * sleeps 20 ms of real time for loads on other threads. After the deadline the condition gets
     * one last check.
     */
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
        // The NORMAL flyer from the shared chirashi model; its URLs key the cached images.
        final ChirashiItem item = ((ChirashiModel) ModelStore.get(ModelKey.CHIRASHI))
                .getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
        final ImageManager.ImageDescriptor desc = ((ImageManager) ModelStore.get(ModelKey.IMAGE_MANAGER))
                .tryGet(front ? item.getFrontImageUrl() : item.getBackImageUrl());
        // Null when the manager holds no descriptor for that URL yet.
        return desc == null ? null : desc.getDrawable();
    }

    /** @return a condition: the flyer screen shows the loaded picture of that side. */
    private Callable<Boolean> shows(final boolean front) {
        return new Callable<Boolean>() {
            public Boolean call() {
                final ImageView image = (ImageView) activity_.findViewById(R.id.imageView);
                // The null checks keep an empty view from matching a picture that is still null
                // because it has not loaded.
                return image != null && image.getDrawable() != null && image.getDrawable() == picture(front);
            }
        };
    }

    private void tapFlipButton() {
        final ChirashiMenuBarView bar = (ChirashiMenuBarView) activity_.findViewById(R.id.chirashi_menu_bar);
        // the button spans x 200..440 and y 13.2..85.2 of a bar 100 high
        final float ratio = bar.getHeight() / ChirashiMenuBarView.MENUBAR_HEIGHT;
        // ratio turns design units into laid-out pixels. With the 100-high design bar named above,
        // a bar laid out 200 high gives ratio 2 and a tap at (640, 100), the middle of the
        // button's span.
        final float x = 320 * ratio;
        final float y = 50 * ratio;
        final long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point, 50 ms apart, make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void flipButtonTurnsTheFlyerOver() throws Exception {
        final ChirashiTileView tile = WebFragmentTest.findView(activity_.getWindow().getDecorView(), ChirashiTileView.class);
        assertTrue(ModelManager.getInstance().getUserPreferences().isChirashiNew());
        tile.performClick();
        // The 10 s wall-clock limit allows for the picture's load.
        assertTrue(runUntil(shows(FRONT), 10000));
        // the flyer seen, its NEW mark goes off
        assertFalse(ModelManager.getInstance().getUserPreferences().isChirashiNew());
        final String period = ((TextView) activity_.findViewById(R.id.message)).getText().toString();
        // For example "Mar 6 (Fri) - Mar 12 (Thu)". The text itself is the failure message.
        assertTrue(period, period.matches("[A-Z][a-z]{2} \\d{1,2} \\(Fri\\) - [A-Z][a-z]{2} \\d{1,2} \\(Thu\\)"));

        tapFlipButton();
        assertTrue(runUntil(shows(BACK), 10000));
        tapFlipButton();
        assertTrue(runUntil(shows(FRONT), 10000));
        // Separate instances show that each flip reached a different loaded picture.
        assertTrue(picture(BACK) != picture(FRONT));
    }
}
