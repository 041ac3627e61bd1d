package com.dorritor.global.modules.barcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dorritor.global.R;
import com.dorritor.global.modules.barcode.BarcodeTutorialFragment;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * uniqloapp://barcode: the tutorial until it is closed, then the menu; its manual input sends no
 * lookup for an empty number and looks up a typed one.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeInputFragmentTest {

    private BackendServer server_;
    private FragmentActivity activity_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        activity_ = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity_.setContentView(R.layout.main);
        StoryManager.getInstance().setGlobalApplicationEventHandler(new StoryManager.GlobalApplicationEventHandler() {
            @Override
            public FragmentActivity getMainActivity() {
                return activity_;
            }
        });
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    /** The screen shown in the window in front. */
    private Fragment front() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment window = activity_.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        return window.getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }

    private int lookups() throws InterruptedException {
        // The request leaves on a worker thread; give it time to reach the server.
        for (int i = 0; i < 50 && server_.requests("getItemInfo").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server_.requests("getItemInfo").size();
    }

    @Test
    public void emptyNumberIsRefusedAndATypedOneIsLookedUp() throws Exception {
        StoryManager.getInstance().openModalWindow("uniqloapp://barcode");
        Fragment tutorial = front();
        assertTrue(tutorial instanceof BarcodeTutorialFragment);
        tutorial.getView().findViewById(R.id.next_button).performClick();
        assertTrue(ModelManager.getInstance().getUserPreferences().isBarcodeTutorialSeen());
        Fragment menu = front();
        assertTrue(menu instanceof BarcodeMenuFragment);
        menu.getView().findViewById(R.id.s_button_barcode_input).performClick();
        Fragment input = front();
        assertTrue(input instanceof BarcodeInputFragment);

        EditText code = (EditText) input.getView().findViewById(R.id.editShopLocatorSearch);
        View submit = input.getView().findViewById(R.id.barcode_submit_button);
        assertFalse(submit.isEnabled());
        submit.performClick();
        code.setText("   ");
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(0, lookups());

        code.setText(" 4901234567894 ");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(1, lookups());
        assertEquals("4901234567894", server_.requests("getItemInfo").get(0).params.get("barcode").getAsString());
    }
}
