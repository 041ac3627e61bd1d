package com.dorritor.us.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.modules.uniqlo_calendar.UniqloCalendarModule;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's calendar, banners, image link and UT Camera tiles, from the app's start with
 * the stand-in's layout, and what a tap on each opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTilesTest {

    private final Context app_ = RuntimeEnvironment.getApplication();
    private FragmentActivity activity_;
    private String base_;

    /** @return the main screen, the last position known being in New York. */
    private View mainScreen() throws Exception {
        // The expected URLs in the assertions are built from this base, so they only match when
        // the layout's links point at this same port.
        base_ = "http://127.0.0.1:" + AppRunner.server().getPort();
        // commit writes synchronously, so the position is stored before the activity is built.
        app_.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE).edit()
                .putFloat("latitude", 40.7580f).putFloat("longitude", -73.9855f).commit();
        activity_ = SideMenuListFragmentTest.mainScreen().get();
        return activity_.getWindow().getDecorView();
    }

    /** Taps the tile and @return the page of the web screen it opened. */
    private String open(View tile) {
        tile.performClick();
        AppRunner.settle();
        // This throws NullPointerException if the tap opened no web screen; the url argument is
        // the page that screen was asked to load.
        return AppRunner.find(activity_, WebFragment.class).getArguments().getString("url");
    }

    private static String title() {
        View nav = UQFragmentManager.getInstance().getCurrentNavigation().getView();
        return ((TextView) nav.findViewById(R.id.navigation_bar_title)).getText().toString();
    }

    private static TextView findText(View view, String start) {
        // Matches by text prefix and returns the first hit in depth-first order, hidden views
        // included.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ImageManager images() {
        return ModelManager.getInstance().get(ModelKey.IMAGE_MANAGER);
    }

    @Test
    public void calendarShowsTodayAndTheWeatherThereAndOpensTheCalendarPage() throws Exception {
        // Formats today in the medium US style, the same form the tile text is compared against.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date());
        TextView calendar = findText(mainScreen(), today);
        // the stand-in's weather at 40.758 N is cloudy (200)
        assertTrue(AppRunner.until(() -> calendar.getText().toString().equals(today + "\nCloudy\nLayer up with a knit"), 5000));
        assertEquals(base_ + "/web/calendar.html", open(calendar));
        assertEquals("Calendar", title());
    }

    @Test
    public void calendarWeatherIdsNotInTheListShowTheDefaultWeather() {
        // The module is built straight from resource IDs, so this check needs no start-up.
        UniqloCalendarModule calendar = new UniqloCalendarModule(Locale.JAPAN, R.array.uniqlo_calendar_name,
                R.array.uniqlo_calendar_weather_id, R.array.uniqlo_calendar_drawables, R.array.uniqlo_calendar_text,
                R.array.uniqlo_calendar_left_images, R.integer.uniqlo_calendar_weather_id_default);
        Resources res = app_.getResources();
        // Id 400 is in the weather id list and maps to Snow; 999 is not, so getWeatherIndex falls
        // back to the default id's index, whose name is Sunny.
        assertEquals("Snow", res.getStringArray(R.array.uniqlo_calendar_name)[calendar.getWeatherIndex(res, 400)]);
        assertEquals("Sunny", res.getStringArray(R.array.uniqlo_calendar_name)[calendar.getWeatherIndex(res, 999)]);
    }

    @Test
    public void bannersShowOneAfterAnotherAndATapOpensTheOneShown() throws Exception {
        ViewFlipper banners = (ViewFlipper) mainScreen().findViewById(R.id.stores_slide_show);
        String sale = base_ + "/files/img/banner_sale.png";
        // Waits until the sale banner's image has loaded, since the flipper's first child is
        // expected to share that same drawable.
        assertTrue(AppRunner.until(() -> images().tryGet(sale) != null && images().tryGet(sale).getDrawable() != null, 5000));
        assertEquals(2, banners.getChildCount());
        assertSame(images().tryGet(sale).getDrawable(), ((ImageView) banners.getChildAt(0)).getDrawable());

        banners.dispatchWindowVisibilityChanged(View.VISIBLE); // Robolectric leaves it GONE
        // Advancing the main looper's clock by 4 seconds moves the flipper to its second child,
        // whose link open() then reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banners.getDisplayedChild());
        assertEquals(base_ + "/web/new.html", open(banners));
        assertEquals("New arrivals", title());
    }

    @Test
    public void imageLinkShowsItsPictureAndItsTapIsLoggedWithItsGadgetId() throws Exception {
        ImageView link = (ImageView) mainScreen().findViewById(R.id.image_link_image1);
        assertTrue(AppRunner.until(() -> link.getDrawable() != null, 5000));
        // Being the same drawable instance as the image manager's entry shows that the tile used
        // the cached image.
        assertSame(images().tryGet(base_ + "/files/img/ar_thumb_fleece_jacket.png").getDrawable(), link.getDrawable());
        assertEquals(base_ + "/web/ar/fleece_jacket.html", open(link));

        BackendServer server = AppRunner.server();
        server.clearRequests();
        // Forces an upload now instead of waiting for the app's own trigger; the uploaded log must
        // contain the tap with gadget_id 5.
        AnalyticsManager.getInstance().sendToServer();
        assertTrue(AppRunner.until(() -> server.requests().stream().anyMatch(
                r -> r.path.equals("/analytics/upload") && r.body.contains("\"gadget_id\":5")), 5000));
    }

    @Test
    public void utCameraOpensTheAppOrOffersItsDownloadPage() throws Exception {
        TextView camera = findText(mainScreen(), "UT Camera");
        camera.performClick();
        AppRunner.settle();
        // With the camera app not installed, the first tap asks in a dialog, and OK starts an
        // activity on the store page link.
        View ask = AppRunner.find(activity_, UQAlertDialogFragment.class).getView();
        assertEquals(app_.getString(R.string.alert_dialog_ut_camera_message), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals(app_.getString(R.string.ut_camera_google_play), shadowOf(activity_).getNextStartedActivity().getDataString());

        ComponentName utCamera = new ComponentName(app_.getString(R.string.ut_camera_pakage), app_.getString(R.string.ut_camera_class_name));
        // Once the component is registered, the package manager can find it, so the second tap
        // starts it directly.
        shadowOf(app_.getPackageManager()).addActivityIfNotPresent(utCamera);
        camera.performClick();
        assertEquals(utCamera, shadowOf(activity_).getNextStartedActivity().getComponent());
    }
}
