/*
 * Exercises the news tile of the main screen end to end. The test resumes the activity so the
 * tiles are rebuilt, then waits until the news-new flag is set and the latest news image has a
 * drawable. It then taps the tile, checks that a NewsFragment opened, and checks that the flag was
 * cleared.
 */
package com.dorritor.global.modules.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.modules.generic_webview.WebFragmentTest;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.MainActivity;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The news tile of the main screen: NEW mark while the start-up's news are unread, the newest
 * picture once loaded, and a tap opens the news screen, which reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTileTest {

    @Test
    public void newsTileShowsTheNewMarkAndThePictureAndOpensTheNews() throws Exception {
        ActivityController<MainActivity> main = SideMenuListFragmentTest.mainScreen();
        // back in the app: the icon answer rebuilds the tiles of the resumed main screen
        main.pause().stop().start().resume();
        // Settling lets the rebuilt tiles exist before the view is searched for in the decor view.
        AppRunner.settle();
        FragmentActivity activity = main.get();
        final NewsApiModel news = ModelManager.getInstance().get(ModelKey.NEWS);
        final NewsTextTileView view = WebFragmentTest.findView(activity.getWindow().getDecorView(), NewsTextTileView.class);
        // until polls for up to 5000 ms and returns whether the condition held; all three parts
        // must be true at once because the picture arrives after the news answer.
        assertTrue(AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ModelManager.getInstance().getUserPreferences().isUniqloNewsNew() && news.getLatestImage() != null && news.getLatestImage().getDrawable() != null;
            }
        }, 5000));

        view.performClick();
        AppRunner.settle();
        assertNotNull(AppRunner.find(activity, NewsFragment.class));
        // Opening the news screen marks the news as read.
        assertFalse(ModelManager.getInstance().getUserPreferences().isUniqloNewsNew());
    }
}
