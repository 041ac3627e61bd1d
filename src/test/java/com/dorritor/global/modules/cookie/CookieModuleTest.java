package com.dorritor.global.modules.cookie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once the start answer names the cookie domains, the web pages there see the app's cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieModuleTest {

    private BackendServer server_;

    @Before
    public void setUp() throws Exception {
        server_ = BackendServer.start(BackendServer.defaultPort());
    }

    @After
    public void tearDown() {
        server_.stop();
    }

    @Test
    public void pagesOfTheCookieDomainsGetTheAppCookie() throws Exception {
        // The app (UniqloApplication) has loaded CookieModule; the start answer arrives.
        StartModel start = ModelManager.getInstance().get(ModelKey.START);
        start.startRequest();
        for (int i = 0; i < 500 && start.getResult().getCookieDomain().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String cookies = CookieManager.getInstance().getCookie("http://" + start.getResult().getCookieDomain() + "/web/news.html");
        assertTrue(cookies, cookies != null && cookies.contains("native_app=uqapp"));
    }
}
