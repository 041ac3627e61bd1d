/*
 * Inflates the AR popup layout into a bare Activity under Robolectric's native graphics mode,
 * where text is measured with real font metrics, and checks that the Close label fits on one line.
 * A plain Application replaces the app's own, so nothing from the app's start-up runs.
 */
package com.dorritor.global.modules.chirashi_scan.popup_dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dorritor.global.modules.chirashi_scan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The AR popup laid out with real text measures (native graphics; ArCameraScanTest runs legacy
 * graphics, where every character is 1 px wide): the Close button shows its word on one line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARPopupDialogLayoutTest {

    @Test
    public void closeButtonShowsItsWordOnOneLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.ar_camera_dialog_fragment);
        // Runs the queued main-looper work so a layout pass completes. getLineCount reports 0
        // until the TextView has a layout.
        shadowOf(Looper.getMainLooper()).idle();
        TextView close = (TextView) activity.findViewById(R.id.btn_close);
        assertEquals("Close", close.getText().toString());
        assertEquals(1, close.getLineCount());
    }
}
