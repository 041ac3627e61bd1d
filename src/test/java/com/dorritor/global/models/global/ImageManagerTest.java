/*
 * Checks that an image descriptor downloads its URL once, writes the image to a cache file, and
 * notifies observers with a single message carrying the ids and data set on it. It also checks
 * that, after the in-memory map is cleared, the image is loaded from that file without another
 * download. setUp starts the recording server, creates the model manager and runs the IO thread,
 * and tearDown stops the thread before the server.
 */
package com.dorritor.global.models.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.IoThread;
import com.dorritor.global.models.ModelManager;
import com.dorritor.server.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageManagerTest {

    private BackendServer server_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
        Context context = RuntimeEnvironment.getApplication();
        ModelManager.newInstance(Looper.getMainLooper(), context,
                new UserSettingsModel(context.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE)));
        // Downloads run on the IO thread, so it must be running before any startDownload.
        IoThread.getInstance().run();
    }

    @After
    public void tearDown() throws Exception {
        IoThread.getInstance().stop();
        server_.stop();
    }

    /**
     * Counts the recorded requests whose path equals the given one.
     */
    private int downloadsOf(String path) {
        int n = 0;
        for (BackendServer.Recorded r : server_.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void anImageIsDownloadedOnceCachedAndServedFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageManager images = new ImageManager(context);
        final List<Message> messages = new ArrayList<Message>();
        images.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                // Message.obtain takes a copy, because the message passed to observers may be
                // recycled after delivery.
                messages.add(Message.obtain((Message) data));
            }
        });
        String path = "/files/img/banner_sale.png";
        String url = "http://127.0.0.1:" + server_.getPort() + path;
        File cache = new File(context.getCacheDir(), "test-image");

        // The descriptor is keyed by URL, and the resource id and 7 come back as arg1 and arg2 of
        // the notification.
        ImageManager.ImageDescriptor desc = images.getOrCreate(url, cache, R.id.image_icon_info, 7);
        Bundle data = new Bundle();
        data.putString("name", "men");
        // This Bundle is delivered as the data of the notification message.
        desc.setData(data);
        assertNull(desc.getDrawable());
        desc.startDownload();
        // A second startDownload while the first is in flight must not add a download or a
        // message.
        desc.startDownload();
        // Waits up to about 10 s for the first message, idling the main looper where the
        // notification is posted.
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, messages.size());
        Message msg = messages.get(0);
        assertEquals(R.id.msg_drawable, msg.what);
        assertEquals(R.id.image_icon_info, msg.arg1);
        assertEquals(7, msg.arg2);
        // The message object is the same drawable the descriptor now holds.
        assertSame(desc.getDrawable(), msg.obj);
        assertEquals("men", msg.getData().getString("name"));
        assertTrue(cache.isFile());
        assertSame(desc, images.tryGet(url));
        assertEquals(1, downloadsOf(path));

        // after the memory is cleared, the image comes from the cache file, not the server
        images.clear();
        assertNull(images.tryGet(url));
        // With the cache file present, the new descriptor has its drawable at once.
        ImageManager.ImageDescriptor again = images.getOrCreate(url, cache, R.id.image_icon_info, 7);
        assertNotNull(again.getDrawable());
        again.startDownload();
        // The short sleep and idle give any extra download time to show up in the count.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloadsOf(path));
    }
}
