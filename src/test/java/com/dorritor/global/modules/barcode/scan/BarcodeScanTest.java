/*
 * Drives the scan screens end to end with Robolectric. setUp opens the barcode menu from the main
 * screen's tile and closes the tutorial; each test then picks a scan mode by menu button.
 * present() feeds the camera one synthetic preview frame with a ZXing-encoded code painted where
 * the scan window lies. The app decodes the frame and asks the test server, and the test checks
 * the alert, the opened web page and the first BarcodeModel entry. present() reads the fragment's
 * private camera controller and the controller's camera by reflection, so renaming those fields
 * breaks every test here.
 */
package com.dorritor.global.modules.barcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeTutorialFragment;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.modules.settings.SettingsFragment;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the barcode tile of the main screen: camera frames holding a barcode or a QR code, drawn
 * into the scan window, lead to the item page or the scanned page, kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * The EAN-13 number that the server answers with the down jacket's page and name, as the first
     * test asserts.
     */
    private static final String JACKET = "4901234567894";

    private BackendServer server_;
    private MainActivity main_;

    @Before
    public void setUp() throws Exception {
        server_ = AppRunner.server();
        // Cleared so that requests("getItemInfo").get(0) below is this test's own first lookup.
        server_.clearRequests();
        main_ = AppRunner.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        AppRunner.finishTutorial(main_);
        // The tile of the main screen, then the tutorial's close button.
        assertTrue(click(main_.getWindow().getDecorView(), main_.getString(R.string.barcode_menu_title)));
        AppRunner.settle();
        AppRunner.find(main_, BarcodeTutorialFragment.class).getView().findViewById(R.id.next_button).performClick();
        AppRunner.settle();
    }

    /**
     * Depth-first search that clicks the first shown TextView whose text equals the given one. It
     * returns performClick's result, so a match with no click listener reports false and the
     * search goes on through its siblings.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view.performClick();
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not a match just
        // returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks a barcode menu button by id and lets the screen it opens settle.
     */
    private void menu(int button) {
        AppRunner.find(main_, BarcodeMenuFragment.class).getView().findViewById(button).performClick();
        AppRunner.settle();
    }

    /** Shows the code to the camera of the scan screen, drawn into its scan window. */
    private void present(BitMatrix code) throws Exception {
        final BarcodeScanFragment scan = AppRunner.find(main_, BarcodeScanFragment.class);
        // The platform tells the screen its preview surface exists; Robolectric does not.
        scan.surfaceCreated(((android.view.SurfaceView) scan.getView().findViewById(R.id.preview_view)).getHolder());
        // A private field read by reflection; the controller owns the camera state machine and the
        // camera.
        Field field = BarcodeScanFragment.class.getDeclaredField("mCameraController");
        field.setAccessible(true);
        final BarcodeCameraController controller = (BarcodeCameraController) field.get(scan);
        // Polls for up to 3 s until the state name ends in PREVIEWING, the state whose entry
        // starts the preview, as CameraFsmTest shows.
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.getCameraFsm().getState().getName().endsWith("PREVIEWING");
            }
        }, 3000));
        field = BarcodeCameraController.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(controller);
        // The frame must have the size the camera reports for its preview, not the screen's size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The portrait scan window lies turned on the landscape sensor: window (top, left) at (x, y).
        Rect window = new Rect();
        scan.getView().findViewById(R.id.center_layout).getGlobalVisibleRect(window);
        // A YUV 4:2:0 buffer holds width*height luma bytes plus half as many chroma bytes; for
        // example, 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte is set to 0xff, a white image; only the code's dark modules are cleared
        // below.
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only the luma plane is written. Code cell (x, y) goes to sensor row
                    // window.left + y and column window.top + x, so the code lies turned like the
                    // window. For example, with the window at top 300 and left 100, cell (2, 5)
                    // lands in row 105, column 302. The code must fit inside the frame from that
                    // corner.
                    frame[(window.left + y) * size.width + window.top + x] = 0;
                }
            }
        }
        // Robolectric's shadow camera hands the buffer to the registered preview callback as if it
        // came from the sensor.
        shadowOf(camera).invokePreviewCallback(frame);
        AppRunner.settle();
    }

    /** The back button of the window's navigation bar. */
    private static void back() {
        UQFragmentManager.getInstance().getCurrentNavigation().getView().findViewById(R.id.navigation_bar_icon_close).performClick();
        AppRunner.settle();
    }

    /**
     * The url argument of the open WebFragment, or null when no web page is shown.
     */
    private String page() {
        WebFragment web = AppRunner.find(main_, WebFragment.class);
        return web == null ? null : web.getArguments().getString("url");
    }

    /**
     * Index 0 holds the scan just made; the checks after each present() rely on that.
     */
    private static GetItemInfo latest() {
        return ((BarcodeModel) ModelManager.getInstance().get(ModelKey.BARCODE)).getResult().get(0);
    }

    @Test
    public void aScannedItemOpensItsPageAndItsHistoryRowOpensItAgain() throws Exception {
        menu(R.id.s_button_barcode_scan);
        // A valid EAN-13 number the server has no item for, drawn 240x120 pixels.
        BitMatrix unknown = new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 240, 120);
        present(unknown);
        // An unknown code: the server's message; OK scans again.
        DialogFragment alert = AppRunner.find(main_, BarcodeScanAlertDialogFragment.class);
        assertTrue(((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("No item was found for the code 4006381333931"));
        // Dismissing the alert is what lets the screen take the next presented frame.
        alert.dismiss();
        AppRunner.settle();
        // A failed request: the network error; OK scans again.
        server_.stop();
        present(unknown);
        alert = AppRunner.find(main_, BarcodeScanAlertDialogFragment.class);
        assertEquals(main_.getString(R.string.error_network),
                ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        AppRunner.settle();
        // The server is fetched again, so the port and the request log checked below belong to the
        // one now serving.
        server_ = AppRunner.server();

        present(new EAN13Writer().encode(JACKET, BarcodeFormat.EAN_13, 240, 120));
        // get(0) is the jacket lookup, so the server fetched after the stop starts with an empty
        // request log.
        assertEquals(JACKET, server_.requests("getItemInfo").get(0).params.get("barcode").getAsString());
        String jacket = "http://127.0.0.1:" + server_.getPort() + "/web/barcode/ultra_light_down_jacket.html";
        assertEquals(jacket, page());
        // The history entry takes the item name that the server's answer gave.
        assertEquals("Ultra Light Down Jacket", latest().getItemName());

        // Back to the menu, the history: its row opens the page again.
        back();
        // Two steps back leave no web page open and return to the menu, whose history button is
        // clicked next.
        back();
        assertNull(page());
        menu(R.id.s_button_barcode_scan_history);
        ListView rows = (ListView) AppRunner.find(main_, BarcodeHistoryFragment.class).getView().findViewById(R.id.barcodeListView);
        // Row 0 is the jacket scan, whose page must open again.
        shadowOf(rows).performItemClick(0);
        AppRunner.settle();
        assertEquals(jacket, page());
    }

    @Test
    public void aQrUrlOfTheAllowedDomainOpensWithItsTitleAndOtherTextOpensItsScreen() throws Exception {
        menu(R.id.s_button_qr_code_scan);
        String url = "http://127.0.0.1:" + server_.getPort() + "/web/qr/spring_collection.html";
        // A space makes no valid address: the page cannot be loaded; OK scans again.
        present(new QRCodeWriter().encode(url.replace('_', ' '), BarcodeFormat.QR_CODE, 200, 200));
        // Replacing the underscore keeps the host and port and changes only the path.
        DialogFragment alert = AppRunner.find(main_, BarcodeScanAlertDialogFragment.class);
        assertEquals(main_.getString(R.string.barcode_error_exceptional_http_status),
                ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        AppRunner.settle();
        present(new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200));
        assertEquals(url, page());
        // A QR page enters the history under the page's title. The literal QR_CODE_SCAN stands in
        // the image URL field.
        assertEquals("Spring Collection & New Arrivals", latest().getItemName());
        assertEquals("QR_CODE_SCAN", latest().getItemImgUrl());

        // One step back returns to the QR scan screen, which present() needs in order to find its
        // fragment.
        back();
        // An app link instead of a web address opens its own screen rather than a web page.
        present(new QRCodeWriter().encode("uniqloapp://settings", BarcodeFormat.QR_CODE, 200, 200));
        assertNotNull(AppRunner.find(main_, SettingsFragment.class));
    }
}
