/*
 * Checks the news request made at app start and a repeated request, using the app's backend
 * server. setUp clears the recorded requests, opens the main screen, which sends the first getNews
 * request, and records the message codes the NEWS model sends to its observers. requestNews asks
 * again and waits up to 5000 ms for an item or error message. The test then compares the recorded
 * request parameters and the news-new preference flag.
 */
package com.dorritor.global.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.NewsItem;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.server.BackendServer;
import com.dorritor.us.catalogue.AppRunner;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start-up's news request: newest first, NEW until read; asked again with the data hash, the
 * same news stay read.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsApiModelTest {

    private BackendServer server_;
    private NewsApiModel news_;
    private final List<Integer> notified_ = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server_ = AppRunner.server();
        // Cleared before the main screen opens, so index 0 of the getNews requests is the start-up
        // request.
        server_.clearRequests();
        SideMenuListFragmentTest.mainScreen();
        news_ = ModelManager.getInstance().get(ModelKey.NEWS);
        news_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // Observers receive an android.os.Message, and only its what code is kept.
                notified_.add(((Message) data).what);
            }
        });
    }

    private void requestNews() throws Exception {
        // Cleared first so that a notification left from the earlier request cannot end the wait.
        notified_.clear();
        news_.startRequest();
        AppRunner.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notified_.contains(R.id.msg_item) || notified_.contains(R.id.msg_error);
            }
        }, 5000);
    }

    @Test
    public void newsAreNewUntilReadAndAskedAgainWithTheirHash() throws Exception {
        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        List<BackendServer.Recorded> calls = server_.requests("getNews");
        // The first request sends an empty data_hash.
        assertEquals("", calls.get(0).params.get("data_hash").getAsString());
        NewsItem latest = news_.getLatestItem();
        for (NewsItem item : news_.getResult().getItems()) {
            // No item has a later date than getLatestItem, so that item holds the greatest date.
            assertTrue(item.getDate().compareTo(latest.getDate()) <= 0);
        }
        assertTrue(pref.isUniqloNewsNew());

        UserSettingsModel.Editor editor = pref.edit();
        // Written through an Editor and committed before the second request, so the request runs
        // with the news already marked read.
        pref.setUniqloNewsNew(false, editor);
        editor.commit();
        requestNews();
        calls = server_.requests("getNews");
        // The repeated request sends a non-empty hash, and the flag stays false after its answer.
        assertFalse(calls.get(calls.size() - 1).params.get("data_hash").getAsString().isEmpty());
        assertFalse(pref.isUniqloNewsNew());
    }
}
