package com.dorritor.us.catalogue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as Android would, with the backend stand-in up,
 * from a launch intent or from a VIEW intent of -Dlink; -Dlaunches=N launches it N times in a row
 * (between launches the user finishes the tutorial if it shows).
 * Prints the visible texts of the screen and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner.server();
        String link = System.getProperty("link", "");
        // parseInt rejects a non-numeric value with NumberFormatException before anything
        // launches.
        int launches = Integer.parseInt(System.getProperty("launches", "1"));
        ActivityController<MainActivity> controller = null;
        for (int i = 0; i < launches; i++) {
            if (controller != null) {
                // the user finishes the tutorial if it shows, then leaves the app
                View next = controller.get().findViewById(com.dorritor.global.R.id.next_button);
                if (next != null && next.isShown()) {
                    AppRunner.finishTutorial(controller.get());
                }
                controller.pause().stop().destroy();
            }
            // An empty link, the default, gives the launcher intent; any other value is parsed as
            // a URI for a VIEW intent. setClass then makes either intent explicit, so it reaches
            // MainActivity directly.
            Intent intent = link.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
            controller = AppRunner.launch(intent);
        }
        View root = controller.get().getWindow().getDecorView();
        System.out.println("== Visible texts ==");
        printTexts(root);
        // A view that was never laid out has a width or height of 0, which createBitmap rejects,
        // so each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // The class's NATIVE graphics mode is what makes draw produce real pixels; the quality of
        // 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view prunes its whole subtree, which matches isShown being false for the
        // children of a hidden parent too.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews with non-empty text print; buttons are TextViews, so their labels print
        // as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
