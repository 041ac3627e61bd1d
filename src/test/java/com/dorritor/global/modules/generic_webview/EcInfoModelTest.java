package com.dorritor.global.modules.generic_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.server.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EC member id is read from the EC site's cookies; sending it gives the message to show.
 */
@RunWith(RobolectricTestRunner.class)
public class EcInfoModelTest {

    private BackendServer server_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        server_.clearRequests();
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    @Test
    public void memberIdIsTheValueOfItsCookie() {
        assertEquals("M1001", EcInfoModel.getEcMemberId("session=abc; ec_member_id=M1001; lang=en"));
        assertEquals("M7", EcInfoModel.getEcMemberId("ec_member_id=M7"));
        assertNull(EcInfoModel.getEcMemberId("session=abc; my_ec_member_id=M1"));
        assertNull(EcInfoModel.getEcMemberId(""));
        assertNull(EcInfoModel.getEcMemberId(null));
    }

    @Test
    public void linkingAMemberNotifiesTheMessageOfTheAnswer() throws Exception {
        // Registered by the app's GenericWebviewModule.
        EcInfoModel model = ModelManager.getInstance().get(ModelKey.EC_INFO);
        final List<Message> messages = new ArrayList<Message>();
        model.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                messages.add(Message.obtain((Message) data));
            }
        });

        model.asyncRequest("M1001");
        for (int i = 0; i < 500 && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, server_.requests("getEcInfo").size());
        assertEquals("M1001", server_.requests("getEcInfo").get(0).params.get("ec_member_id").getAsString());
        assertEquals(1, messages.size());
        assertEquals(R.id.msg_api_result, messages.get(0).what);
        assertTrue(((String) messages.get(0).obj).contains("M1001"));
    }
}
