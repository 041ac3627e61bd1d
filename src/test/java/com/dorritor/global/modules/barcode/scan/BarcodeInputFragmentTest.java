package com.dorritor.global.modules.barcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dorritor.global.R;
import com.dorritor.global.modules.barcode.BarcodeTutorialFragment;
import com.dorritor.global.modules.generic_webview.WebFragment;
import com.dorritor.global.models.ModelManager;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * uniqloapp://barcode: the tutorial until it is closed, then the menu; its manual input sends no
 * lookup for an empty number and opens the item page of a typed one.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeInputFragmentTest {

    @Test
    public void emptyNumberIsRefusedAndATypedOneOpensItsItem() throws Exception {
        BackendServer server = AppRunner.server();
        // Requests left from earlier tests would otherwise count toward the size and get(0) checks
        // below.
        server.clearRequests();
        ActivityController<MainActivity> main = AppRunner.launch(
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The app's own first-run tutorial is dismissed so the barcode link reaches its screens.
        AppRunner.finishTutorial(main.get());
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uniqloapp://barcode")));
        // settle lets the posted fragment transactions run, so the views looked up next exist.
        AppRunner.settle();
        AppRunner.find(main.get(), BarcodeTutorialFragment.class).getView().findViewById(R.id.next_button).performClick();
        AppRunner.settle();
        assertTrue(ModelManager.getInstance().getUserPreferences().isBarcodeTutorialSeen());
        AppRunner.find(main.get(), BarcodeMenuFragment.class).getView().findViewById(R.id.s_button_barcode_input).performClick();
        AppRunner.settle();
        View input = AppRunner.find(main.get(), BarcodeInputFragment.class).getView();

        EditText code = (EditText) input.findViewById(R.id.editShopLocatorSearch);
        View submit = input.findViewById(R.id.barcode_submit_button);
        assertFalse(submit.isEnabled());
        // A click on a disabled view must do nothing, and the request count below shows that it
        // did nothing.
        submit.performClick();
        code.setText("   ");
        assertFalse(submit.isEnabled());
        submit.performClick();
        AppRunner.settle();
        // Zero requests means neither the empty text nor the three spaces reached the server.
        assertEquals(0, server.requests("getItemInfo").size());
        assertNull(AppRunner.find(main.get(), WebFragment.class));

        code.setText(" 4901234567894 ");
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppRunner.settle();
        // The spaces around the typed digits are gone from the parameter that was sent.
        assertEquals("4901234567894", server.requests("getItemInfo").get(0).params.get("barcode").getAsString());
        // The expected address is built from the port the test server is bound to.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/web/barcode/ultra_light_down_jacket.html",
                AppRunner.find(main.get(), WebFragment.class).getArguments().getString("url"));
    }
}
