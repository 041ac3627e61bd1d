package com.dorritor.global.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.NewsItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.server.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The news request reaches the stand-in; its answer feeds the news tile's picture and NEW mark.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsApiModelTest {

    private BackendServer server_;
    private ModelManager mm_;
    private StartModel start_;
    private ImageManager images_;
    private NewsApiModel news_;
    private final List<Integer> notified_ = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        // The models the app (UniqloApplication and NewsModule) registered.
        mm_ = ModelManager.getInstance();
        IoThread.getInstance().run();
        images_ = mm_.get(ModelKey.IMAGE_MANAGER);
        start_ = mm_.get(ModelKey.START);
        news_ = mm_.get(ModelKey.NEWS);
        news_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                notified_.add(((Message) data).what);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        IoThread.getInstance().stop();
        server_.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private void requestNews() throws Exception {
        notified_.clear();
        news_.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notified_.contains(R.id.msg_item) || notified_.contains(R.id.msg_error);
            }
        });
    }

    @Test
    public void newsRequestReachesTheStandInAndMarksTheNewsNew() throws Exception {
        requestNews();

        List<BackendServer.Recorded> calls = server_.requests("getNews");
        assertEquals(1, calls.size());
        assertEquals("", calls.get(0).params.get("data_hash").getAsString());
        assertNotNull(calls.get(0).header("X-Device-Uuid"));

        NewsItem latest = news_.getLatestItem();
        assertNotNull(latest);
        // Newest first: no later item is newer than the first.
        for (NewsItem item : news_.getResult().getItems()) {
            assertTrue(item.getDate().compareTo(latest.getDate()) <= 0);
        }
        assertTrue(mm_.getUserPreferences().isUniqloNewsNew());

        // Read, then asked again: the same news is not new.
        UserSettingsModel.Editor editor = mm_.getUserPreferences().edit();
        mm_.getUserPreferences().setUniqloNewsNew(false, editor);
        editor.commit();
        requestNews();
        calls = server_.requests("getNews");
        assertEquals(2, calls.size());
        assertFalse(calls.get(1).params.get("data_hash").getAsString().isEmpty());
        assertFalse(mm_.getUserPreferences().isUniqloNewsNew());
    }

    @Test
    public void latestPictureIsLoadedFromTheImageBaseUrl() throws Exception {
        final List<Message> drawables = new ArrayList<Message>();
        images_.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                Message msg = (Message) data;
                if (msg.what == R.id.msg_drawable) {
                    drawables.add(Message.obtain(msg));
                }
            }
        });
        start_.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start_.getImageBaseUrl() != null;
            }
        });
        requestNews();

        ImageManager.ImageDescriptor image = news_.getLatestImage();
        assertEquals(start_.getImageBaseUrl() + news_.getLatestItem().getImgUrl(), image.getUrl());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !drawables.isEmpty();
            }
        });
        assertEquals(R.id.image_news, drawables.get(0).arg1);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void stoppedStandInGivesAnError() throws Exception {
        server_.stop();
        requestNews();
        assertTrue(notified_.contains(R.id.msg_error));
        assertFalse(news_.isBusy());
    }
}
