/*
 * Runs when the module loads. It switches on cookie acceptance for web views. Then, if a START
 * model exists, it writes the native_app cookie for each host listed in the start answer's
 * cookie_domain. It writes from the answer at hand right away, and again each time the START model
 * reports a new answer with msg_item. Cookies are only ever added; a host removed from a later
 * answer keeps its cookie.
 */
package com.dorritor.global.modules.cookie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.Module;
import com.dorritor.global.modules.ModuleManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Lets the web views keep cookies, and marks the app's own web pages as seen from the app: the
 * hosts of the start answer's cookie_domain (one per line) get the cookie native_app=uqapp, the
 * same mark the web view writes into local storage.
 */
public class CookieModule implements Module {

    /**
     * The path of "/" makes the cookie cover every page of each host.
     */
    static final String COOKIE_NATIVE_APP = "native_app=uqapp; path=/";

    private StartModel startModel_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadModule(ModuleManager moduleManager) {
        CookieManager.getInstance().setAcceptCookie(true);

        startModel_ = ModelManager.getInstance().get(ModelKey.START);
        // Without a START model the module only turns cookies on; no app cookie is ever set.
        if (startModel_ != null) {
            // Written now from the start answer at hand, and again whenever a new one arrives.
            setAppCookies(startModel_.getResult());
            startModel_.addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    Message msg = (Message) data;
                    if (msg.what == R.id.msg_item) {
                        setAppCookies(startModel_.getResult());
                    }
                }
            });
        }
    }

    private void setAppCookies(Start start) {
        // A missing answer or an empty domain list writes nothing; the observer tries again on the
        // next answer.
        if (start == null || TextUtils.isEmpty(start.getCookieDomain())) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Splitting on optional CR plus LF accepts both line endings. Lines are trimmed and blank
        // ones skipped. Two host lines with a blank line between them give four setCookie calls,
        // one http and one https for each host.
        for (String domain : start.getCookieDomain().split("\r?\n")) {
            domain = domain.trim();
            if (domain.length() > 0) {
                cookieManager.setCookie("http://" + domain + "/", COOKIE_NATIVE_APP);
                cookieManager.setCookie("https://" + domain + "/", COOKIE_NATIVE_APP);
            }
        }
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean onPushNotificationReceived(Bundle extras) {
        return false;
    }
}
