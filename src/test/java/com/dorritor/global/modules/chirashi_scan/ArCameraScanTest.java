/*
 * Runs the AR camera flows in Robolectric against the test server and MetaioSDK's tracking
 * simulation. setUp registers a back camera with ShadowCamera and puts a URL lookup handler first
 * in StoryManager's list. The handler records "title path" for each http URL and returns null, so
 * the usual handlers still open the screens. runUntil steps the main looper's clock while real
 * time passes, which the splash's downloads and the two-second marker hold both need.
 * closeGuideAndScan and hold take each test from the guide to a recognised marker. The no-network
 * and no-camera tests instead check the splash's alert dialogs, and that closing them removes the
 * splash.
 */
package com.dorritor.global.modules.chirashi_scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.modules.chirashi_scan.popup_dialog.ARPopupDialogFragment;
import com.dorritor.global.modules.generic_webview.WebFragmentTest;
import com.dorritor.global.story.StoryManager;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.metaio.sdk.jni.MetaioSDK;

import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * The AR camera from the main screen's tile or a link: the guide, the splash loading the markers
 * and tracking file of the stand-in, the menu, and a flyer picture held before the camera for 2 s
 * opening its page (one link) or the popup (several links); the history lists what was opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ArCameraScanTest {

    /**
     * Pages opened, in order, as title plus URL with base_ cut off, e.g. "Fleece Jacket
     * fleece_jacket.html".
     */
    private final List<String> opened_ = new ArrayList<String>();
    private ActivityController<MainActivity> main_;
    private String base_;

    @Before
    public void setUp() throws Exception {
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The last test clears this camera info, and the splash then reports that there is no
        // camera.
        ShadowCamera.addCameraInfo(0, back);
        base_ = "http://127.0.0.1:" + AppRunner.server().getPort() + "/web/ar/";
        main_ = AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppRunner.finishTutorial(main_.get());
        // records the pages opened; their screens open as usual
        StoryManager.getInstance().getUrlLookupHandlers().add(0, new StoryManager.UrlLookupHandler() {
            @Override
            public UQFragment queryUrl(StoryManager storyManager, String title, String url) {
                if (url.startsWith("http")) {
                    opened_.add(title + " " + url.replace(base_, ""));
                }
                // Returning null hands the URL on to the next handler.
                return null;
            }
        });
    }

    /** Runs the main looper (and its clock) until the condition holds or millis have passed. */
    private static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        // Each pass steps 50 ms of looper clock and sleeps 20 ms; after the deadline the condition
        // gets one last check.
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

    /**
     * A fragment that was only added does not count; it must be found and resumed.
     */
    private Callable<Boolean> resumed(final Class<? extends Fragment> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                final Fragment f = AppRunner.find(main_.get(), type);
                return f != null && f.isResumed();
            }
        };
    }

    /** Closes the guide, waits for the splash to open the menu and opens the scanner. */
    private void closeGuideAndScan() throws Exception {
        assertTrue(runUntil(resumed(ArCameraGuideFragment.class), 5000));
        main_.get().findViewById(R.id.next_button).performClick();
        assertTrue(runUntil(resumed(ArCameraMenuFragment.class), 10000));
        // The scan row must draw its words within its own height before it is clicked.
        assertTrue(wordsShow(main_.get().findViewById(R.id.s_button_ar_scan)));
        // The splash has written the tracking file to the app's files by the time the menu opens.
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(
                RuntimeEnvironment.getApplication().getString(R.string.ar_camera_track_file_name)).isFile());
        main_.get().findViewById(R.id.s_button_ar_scan).performClick();
        assertTrue(runUntil(resumed(ArCameraFragment.class), 5000));
        // A condition that never holds turns runUntil into a 500 ms pump that lets the scanner
        // settle.
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 500);
        // a marker the tracking file does not hold is not recognised
        assertFalse(MetaioSDK.simulateTracking(9, true));
    }

    /** @return whether the menu row draws its words inside itself. */
    private static boolean wordsShow(View row) {
        // Robolectric's shadow canvas records draw calls. The first text's baseline y must lie in
        // (0, height]; 0 or more than the height puts the words outside the row.
        final Canvas canvas = new Canvas();
        row.draw(canvas);
        final float y = shadowOf(canvas).getDrawnTextEvent(0).y;
        return y > 0 && y <= row.getHeight();
    }

    /** Holds the marker before the camera for 2 s and runs until something opened. */
    private void hold(int marker, Callable<Boolean> opened) throws Exception {
        assertTrue(MetaioSDK.simulateTracking(marker, true));
        // A 300 ms pump first shows that nothing opens as soon as the marker is seen.
        runUntil(opened, 300);
        assertEquals("[]", opened_.toString());
        // Two seconds of wall-clock time pass with the marker still tracked. The looper is not
        // stepped in that time.
        Thread.sleep(2000);
        // Up to 12 s for the page or popup to appear once the hold is over.
        assertTrue(runUntil(opened, 12000));
    }

    @Test
    public void tileOpensTheScannerWhoseMarkerOpensItsPageAndTheHistoryListsIt() throws Exception {
        WebFragmentTest.findView(main_.get().getWindow().getDecorView(), ArCameraTileView.class).performClick();
        closeGuideAndScan();

        // left and back within the loading time: autofocus stops meanwhile and no loading overlay stays
        final ArCameraFragment scanner = AppRunner.find(main_.get(), ArCameraFragment.class);
        // Private fields read by reflection; renaming either one breaks this check.
        final Field handler = ArCameraFragment.class.getDeclaredField("handler"), focus = ArCameraFragment.class.getDeclaredField("autofocusRunner");
        handler.setAccessible(true);
        focus.setAccessible(true);
        main_.pause().stop();
        // After pause and stop, no autofocus runnable is left queued on the fragment's handler.
        assertFalse(((Handler) handler.get(scanner)).hasCallbacks((Runnable) focus.get(scanner)));
        main_.restart().resume();
        // The loading indicator must leave the scanner's view within 8 s of the return.
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return WebFragmentTest.findView(scanner.getView(), ArCameraIndicatorView.class) == null;
            }
        }, 8000));

        // marker 1 has one link: its page opens
        hold(1, new Callable<Boolean>() {
            public Boolean call() {
                return !opened_.isEmpty();
            }
        });
        assertEquals("[Fleece Jacket fleece_jacket.html]", opened_.toString());

        // At most three close clicks, stopping as soon as the menu is resumed again.
        for (int i = 0; i < 3 && !resumed(ArCameraMenuFragment.class).call(); i++) {
            // Back would close the whole window (nothing pops the navigation's own screens)
            UQFragmentManager.getInstance().getCurrentNavigation().getView()
                    .findViewById(com.dorritor.global.R.id.navigation_bar_icon_close).performClick();
            AppRunner.settle();
        }
        main_.get().findViewById(R.id.s_button_ar_scan_history).performClick();
        assertTrue(runUntil(resumed(ArCameraHistoryFragment.class), 5000));
        final ListView list = (ListView) main_.get().findViewById(R.id.arcameraListView);
        assertEquals(1, list.getAdapter().getCount());
        // Reopening row 0 adds the same page as the second entry in opened_.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Fleece Jacket fleece_jacket.html", opened_.get(1));

        // a newer entry without a thumbnail shows none in the row that showed the older one's
        ((ArCameraModel) ModelManager.getInstance().get(ModelKey.ArCamera)).addRegist(
                new ArCameraInfoItem(new ARMarkerInfoItem(4, "Flyer", base_ + "flyer.html", "", 5, "", "", "", null), 1));
        // Built for position 1, the older entry with a thumbnail, then passed back in as
        // convertView the way a ListView recycles rows.
        final View row = list.getAdapter().getView(1, null, list);
        // Waits until the row shows the older entry's picture.
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) list.getAdapter().getView(1, row, list).findViewById(R.id.article_image)).getDrawable() != null;
            }
        }, 5000));
        assertNull(((ImageView) list.getAdapter().getView(0, row, list).findViewById(R.id.article_image)).getDrawable());
    }

    @Test
    public void markerWithSeveralLinksShowsThePopupWhoseSlotOpensItsPage() throws Exception {
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://arcamera")));
        closeGuideAndScan();

        // marker 2 has three links and a product: the popup shows its price and reviews
        final Dialog[] popup = new Dialog[1];
        Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() {
                // Reset on each poll so a closed dialog leaves no stale value; when several are
                // open, the last DialogFragment with a dialog wins.
                popup[0] = null;
                for (Fragment f : main_.get().getSupportFragmentManager().getFragments()) {
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                        popup[0] = ((DialogFragment) f).getDialog();
                    }
                }
                return popup[0] != null;
            }
        };
        hold(2, shown);
        // The popup's window carries FLAG_FULLSCREEN.
        assertTrue((AppRunner.find(main_.get(), ARPopupDialogFragment.class).getDialog().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back closes it; marker 3 has no product: no price nor reviews
        popup[0].onBackPressed();
        AppRunner.settle();
        assertFalse(shown.call());
        // Marker 2 must be lost before it can be held again further down.
        assertTrue(MetaioSDK.simulateTracking(2, false));
        hold(3, shown);
        assertEquals("", ((TextView) popup[0].findViewById(R.id.ar_camera_goods_price)).getText().toString());
        assertEquals("", ((TextView) popup[0].findViewById(R.id.ar_camera_goods_review)).getText().toString());
        popup[0].onBackPressed();
        AppRunner.settle();
        assertTrue(MetaioSDK.simulateTracking(3, false));
        // marker 2 shown again brings its popup back
        hold(2, shown);
        // Marker 2's popup is held in popup[0] again; the name, price and reviews come from its
        // product.
        assertEquals("Ultra Light Down Jacket", ((TextView) popup[0].findViewById(R.id.ar_camera_goods_name)).getText().toString());
        assertEquals("$69.90", ((TextView) popup[0].findViewById(R.id.ar_camera_goods_price)).getText().toString());
        assertEquals("128 reviews", ((TextView) popup[0].findViewById(R.id.ar_camera_goods_review)).getText().toString());

        popup[0].findViewById(R.id.ar_camera_goods_pic_center).performClick();
        AppRunner.settle();
        // Only the slot click recorded a page; showing the popup recorded none.
        assertEquals("[Styling with the down jacket ultra_light_down_styling.html]", opened_.toString());
        // The slot's page opens in a WebFragment.
        assertNotNull(AppRunner.find(main_.get(), com.dorritor.global.modules.generic_webview.WebFragment.class));
    }

    @Test
    public void menuRowWithoutWordsIsMeasured() {
        final IconTextView row = new IconTextView(main_.get(), Robolectric.buildAttributeSet().build());
        // measure(0, 0) passes UNSPECIFIED specs of size 0. With no words, the row must come out
        // zero wide.
        row.measure(0, 0);
        assertEquals(0, row.getMeasuredWidth());
    }

    @Test
    public void withoutNetworkTheSplashOnlyAsksAndARetryAfterItClosedDoesNothing() throws Exception {
        // With no active network, the splash only shows its alert.
        shadowOf((ConnectivityManager) main_.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://arcamera")));
        assertTrue(runUntil(resumed(ArCameraGuideFragment.class), 5000));
        main_.get().findViewById(R.id.next_button).performClick();
        AppRunner.settle();
        // The splash never reaches the menu while offline.
        assertNull(AppRunner.find(main_.get(), ArCameraMenuFragment.class));
        // left and back: the splash asks again; Cancel on one closes it, then OK on the other
        main_.pause().stop().restart().resume();
        AppRunner.settle();
        final List<View> dialogs = new ArrayList<View>();
        // After leaving and coming back, the splash has asked twice, so two alerts are open,
        // collected in the fragment manager's order.
        for (Fragment f : main_.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof UQAlertDialogFragment) {
                dialogs.add(f.getView());
            }
        }
        assertEquals(2, dialogs.size());
        // Cancel on the second alert closes the splash itself.
        dialogs.get(1).findViewById(com.dorritor.global.R.id.btn_cancel).performClick();
        AppRunner.settle();
        assertNull(AppRunner.find(main_.get(), ArCameraSplashFragment.class));
        // OK on the first alert, after the splash is gone, only closes that alert.
        dialogs.get(0).findViewById(com.dorritor.global.R.id.btn_ok).performClick();
        AppRunner.settle();
        assertNull(AppRunner.find(main_.get(), UQAlertDialogFragment.class));
    }

    @Test
    public void withoutABackCameraTheSplashSaysSoAndOkClosesIt() throws Exception {
        // Removes the back camera that setUp registered.
        ShadowCamera.clearCameraInfo();
        main_.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://arcamera")));
        // Unlike the others, this test does not wait for the guide to resume; settle alone must
        // bring up its next_button.
        AppRunner.settle();
        main_.get().findViewById(R.id.next_button).performClick();
        AppRunner.settle();
        final View dialog = AppRunner.find(main_.get(), UQAlertDialogFragment.class).getView();
        assertEquals(main_.get().getString(R.string.ar_camera_dialog_for_nocamera_error),
                ((TextView) dialog.findViewById(com.dorritor.global.R.id.message)).getText().toString());
        dialog.findViewById(com.dorritor.global.R.id.btn_ok).performClick();
        AppRunner.settle();
        assertNull(AppRunner.find(main_.get(), ArCameraSplashFragment.class));
    }
}
