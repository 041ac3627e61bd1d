/*
 * Tests the barcode history that the native library keeps for BarcodeModel. Entries are written by
 * calling the model's private native update method by reflection, passing the model's own handler,
 * then idling the main looper so the posted result reaches the model. Results are read back as
 * GetItemInfo rows through getResult. The first test uses the model the app registered, and the
 * second builds fresh models on the same database file to act as restarts and counts the messages
 * their observers receive.
 */
package com.dorritor.global.modules.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.gen.JniHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The barcode history of the native library: newest first, one row per item page, at most the
 * count given, kept in the file across a restart of the model.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeHistoryTest {

    /**
     * Every item page shares this prefix, and add appends the page name to it.
     */
    private static final String PAGE = "http://127.0.0.1:18080/web/barcode/";

    /**
     * The history database file configured for the app, which every model here writes to.
     */
    private File database_;
    /**
     * Message codes seen by observers of the models built in restart, collected across restarts.
     */
    private final List<Integer> notified_ = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // The app (UniqloApplication) has loaded the library and the barcode module.
        Context context = RuntimeEnvironment.getApplication();
        database_ = GlobalConfig.getDatabaseFileBarcode(context);
    }

    /** The model of the app started again: a new one on the same history file. */
    private BarcodeModel restart() {
        // The new model is registered under BARCODE and observed, so notified_ collects its
        // messages.
        BarcodeModel model = new BarcodeModel(database_, null, "test");
        ModelManager.getInstance().register(ModelKey.BARCODE, model);
        model.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                notified_.add(((Message) data).what);
            }
        });
        return model;
    }

    /** An item looked up at time, kept in a history of at most 3. */
    private void add(BarcodeModel model, String name, String page, long time) throws Exception {
        // The parameter types must match the native method's signature exactly, or
        // getDeclaredMethod throws NoSuchMethodException.
        Method update = BarcodeModel.class.getDeclaredMethod("nativeAsyncUpdateCache", String.class,
                String.class, String.class, String.class, long.class, int.class, Class.class, int.class,
                JniHelper.class, Handler.class);
        update.setAccessible(true);
        Field handler = BarcodeModel.class.getDeclaredField("handler_");
        handler.setAccessible(true);
        // The image name comes from the page, so jacket gives jacket.png, and it is null when the
        // name is null; 3 caps the history, and msg_db_update is the code sent to the handler.
        update.invoke(model, database_.getAbsolutePath(), name, PAGE + page, name == null ? null : page + ".png",
                time, 3, Message.class, R.id.msg_db_update, new JniHelper(), handler.get(model));
        // Idling delivers the posted update, so getResult reflects it by the time add returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rows(List<GetItemInfo> items) {
        StringBuilder sb = new StringBuilder();
        for (GetItemInfo item : items) {
            // Each row reads as name@time joined by spaces, for example Shirt@300 Fleece@200.
            sb.append(item.getItemName()).append('@').append(item.getGetDatetime()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void newestFirstOneRowPerItemAtMostTheCount() throws Exception {
        BarcodeModel model = ModelManager.getInstance().get(ModelKey.BARCODE);
        // The history is loaded before any add, and the check below requires it to start empty.
        model.asyncLoadCache();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, model.getResult().size());

        add(model, "Jacket", "jacket", 100);
        add(model, "Fleece", "fleece", 200);
        add(model, "Shirt", "shirt", 300);
        assertEquals("Shirt@300 Fleece@200 Jacket@100", rows(model.getResult()));

        // The same item again moves to the top instead of being listed twice.
        add(model, "Jacket", "jacket", 400);
        assertEquals("Jacket@400 Shirt@300 Fleece@200", rows(model.getResult()));

        // A fourth item pushes the oldest out.
        add(model, "Socks", "socks", 500);
        assertEquals("Socks@500 Jacket@400 Shirt@300", rows(model.getResult()));
        GetItemInfo top = model.getResult().get(0);
        assertEquals(PAGE + "socks", top.getItemInfoUrl());
        assertEquals("socks.png", top.getItemImgUrl());

        // A name and image the answer lacks are kept as empty text.
        add(model, null, "cap", 600);
        assertEquals("", model.getResult().get(0).getItemName());
        assertEquals("", model.getResult().get(0).getItemImgUrl());
    }

    @Test
    public void historyIsReadBackAfterARestartAndTheScreenIsToldOnLoad() throws Exception {
        BarcodeModel model = restart();
        add(model, "Jacket", "jacket", 100);
        add(model, "Fleece", "fleece", 200);
        add(model, "Shirt", "shirt", 300);
        // An update refreshes the list silently.
        assertEquals(0, notified_.size());

        model = restart();
        model.asyncLoadCache();
        shadowOf(Looper.getMainLooper()).idle();
        // The restarted model reads the three rows back from the file in the same newest-first
        // order, and the load notifies observers once with msg_item.
        assertEquals("Shirt@300 Fleece@200 Jacket@100", rows(model.getResult()));
        assertEquals(1, notified_.size());
        assertEquals(R.id.msg_item, (int) notified_.get(0));
    }
}
