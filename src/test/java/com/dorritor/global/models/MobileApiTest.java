/*
 * Runs the start-up API models against a local backend server that records every request, checking
 * the order and content of what is sent and how the models report results. setUp creates the model
 * manager and the aggregate request manager on the main looper and registers the session, login
 * and init models used by the start-up service. The tests then drive the service or the models and
 * idle the main looper until they settle. apisReceived and requests(name) read the server's
 * record, which clearRequests empties between phases.
 */
package com.dorritor.global.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.dorritor.global.R;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.GetSessionIdModel;
import com.dorritor.global.models.global.InitAppModel;
import com.dorritor.global.models.global.LoginModel;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UpdateDeviceInfoModel;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start-up APIs through AsyncApiClient and the backend stand-in: the registration in order,
 * one request for one turn's calls, an unchanged layout not new again, the start answer offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileApiTest {

    private BackendServer server_;
    private Context context_;
    private ModelManager mm_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
        // Cleared so that the order checks see only the requests made by this test.
        server_.clearRequests();
        context_ = RuntimeEnvironment.getApplication();
        UserSettingsModel pref = new UserSettingsModel(context_.getSharedPreferences("uniqlo-app-v3", Context.MODE_PRIVATE));
        mm_ = ModelManager.newInstance(Looper.getMainLooper(), context_, pref);
        mm_.setLocaleString("US");
        AggregateApiRequestManager.newInstance(Looper.getMainLooper());
        mm_.register(ModelKey.GET_SESSION_ID, new GetSessionIdModel());
        mm_.register(ModelKey.LOGIN, new LoginModel());
        mm_.register(ModelKey.INIT_APP, new InitAppModel());
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    /** Idles the main looper until done says so (10 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Runs the start-up service as Android would and returns the Bundle it sent. */
    private Bundle runStartUpService() throws Exception {
        final List<Bundle> results = new ArrayList<Bundle>();
        // The service reports through the ResultReceiver passed as the result extra, and because
        // its handler is on the main looper, await's idling delivers the Bundle.
        Intent intent = new Intent(context_, UniqloAppliStartUpService.class);
        intent.putExtra("result", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultData);
            }
        });
        // Calling create and then startCommand follows the order in which Android starts a
        // service, here with flags 0 and start id 1.
        Robolectric.buildService(UniqloAppliStartUpService.class, intent).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Only the first Bundle is returned, so any later result is ignored.
        return results.get(0);
    }

    private List<String> apisReceived() {
        List<String> apis = new ArrayList<String>();
        for (BackendServer.Recorded r : server_.requests()) {
            // Recorded requests that carry no API name are skipped.
            if (r.api != null) {
                apis.add(r.api);
            }
        }
        return apis;
    }

    @Test
    public void startUpServiceRegistersTheDeviceInOrderAndSendsCodeZero() throws Exception {
        final UserSettingsModel pref = mm_.getUserPreferences();
        final List<Long> notifiedDeviceIds = new ArrayList<Long>();
        // The observer records the device id at each notification, so the test can tell that the
        // id was announced and not merely stored.
        pref.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                notifiedDeviceIds.add(((UserSettingsModel) o).getDeviceId());
            }
        });

        Bundle result = runStartUpService();

        // The default of -1 makes a missing code fail instead of reading as 0.
        assertEquals(0, result.getInt("code", -1));
        assertEquals(UniqloAppliStartUpService.InitState.DONE, pref.getInitState());
        assertTrue(notifiedDeviceIds.contains(pref.getDeviceId()));
        List<String> apis = apisReceived();
        // Registration must run in the order session, then login, then init.
        assertEquals("getSessionId", apis.get(0));
        assertEquals("login", apis.get(1));
        assertEquals("initApp", apis.get(2));
        // login carries the session the server issued, and the headers name the device
        BackendServer.Recorded login = server_.requests("login").get(0);
        assertEquals(pref.getSessionId(), login.params.get("session_id").getAsString());
        BackendServer.Recorded init = server_.requests("initApp").get(0);
        assertEquals(pref.getDeviceUuid(), init.header("X-Device-Uuid"));
    }

    @Test
    public void oneTurnsCallsShareARequestTheSameLayoutIsNotNewAndTheStartIsCached() throws Exception {
        // Start-up runs to completion first, so the later calls follow a finished registration.
        assertEquals(0, runStartUpService().getInt("code", -1));
        final StartModel start = new StartModel(context_);
        final GetLayoutInfoModel layout = new GetLayoutInfoModel();
        final UpdateDeviceInfoModel device = new UpdateDeviceInfoModel();
        mm_.register(ModelKey.START, start);
        mm_.register(ModelKey.GET_LAYOUT_INFO, layout);
        mm_.register(ModelKey.UPDATE_DEVICE_INFO, device);
        final List<Integer> layoutMessages = new ArrayList<Integer>();
        layout.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                layoutMessages.add(((Message) data).what);
            }
        });
        // Cleared so that the checks below see only the three calls started next.
        server_.clearRequests();

        // All three requests are started in the same main-looper turn, which is what lets them
        // share one request.
        start.startRequest();
        layout.startRequest();
        device.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !start.isBusy() && !layout.isBusy() && !device.isBusy();
            }
        });
        assertTrue(layoutMessages.contains(R.id.msg_busy));
        assertTrue(layoutMessages.contains(R.id.msg_item));
        // the models of one turn went out in one request
        List<BackendServer.Recorded> layoutCalls = server_.requests("getLayoutInfo");
        assertEquals(1, layoutCalls.size());
        // Both API names having the same body shows that they travelled in one combined request.
        assertEquals(layoutCalls.get(0).body, server_.requests("updateDeviceInfo").get(0).body);

        // the same layout again is not notified as new
        layoutMessages.clear();
        layout.startRequest();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.isBusy();
            }
        });
        // An unchanged answer must not send msg_item again.
        assertFalse(layoutMessages.contains(R.id.msg_item));

        // offline, a new StartModel has the answer from its cache file
        server_.stop();
        // The expected domain is the local server's address, which matches the answer fetched
        // while the server was online.
        assertEquals("http://127.0.0.1:" + server_.getPort(), new StartModel(context_).getResult().getChirashiApiDomain());
    }
}
