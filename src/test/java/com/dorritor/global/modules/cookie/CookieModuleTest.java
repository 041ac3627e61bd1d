/*
 * Brings the app to its main screen through SideMenuListFragmentTest.mainScreen. It then reads the
 * cookie domain from the START model's result and asks the platform CookieManager which cookies a
 * page under that domain would receive.
 */
package com.dorritor.global.modules.cookie;

import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.us.catalogue.modules.side_menu.SideMenuListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once the start answer names the cookie domains, the web pages there see the app's cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class CookieModuleTest {

    @Test
    public void afterStartUpPagesOfTheCookieDomainsGetTheAppCookie() throws Exception {
        SideMenuListFragmentTest.mainScreen();
        String domain = ((StartModel) ModelManager.getInstance().get(ModelKey.START)).getResult().getCookieDomain();
        String cookies = CookieManager.getInstance().getCookie("http://" + domain + "/web/news.html");
        // getCookie returns null when no cookie matches, so null is checked before contains. The
        // cookie string is the failure message, which shows what was actually set.
        assertTrue(cookies, cookies != null && cookies.contains("native_app=uqapp"));
    }
}
