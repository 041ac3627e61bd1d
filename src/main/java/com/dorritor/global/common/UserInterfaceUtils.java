/*
 * Static helpers for fragments and web views: an annotation check over a class hierarchy, keyboard
 * hiding, WebView teardown and a geolocation permission dialog. None keeps state between calls.
 */
package com.dorritor.global.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.DisableMultiTouchPreventation;

/**
 * Small user interface helpers.
 */
public class UserInterfaceUtils {

    /**
     * @return true when the fragment's class or one of its superclasses carries
     *         DisableMultiTouchPreventation.
     */
    public static boolean checkMultiTouchPreventationDisabled(Fragment fragment) {
        // Walks from the concrete class up to Object, so the annotation counts on any ancestor
        // even without @Inherited; it must have runtime retention to be seen.
        for (Class<?> c = fragment.getClass(); c != null; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(DisableMultiTouchPreventation.class)) {
                return true;
            }
        }
        return false;
    }

    public static void hideSoftwareKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method service or a null token turns this call into a no-op.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Stops the web view, detaches it from its parent and destroys it. A null view is ignored.
     */
    public static void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        // Drops the chrome client so no late page callbacks reach its owner while the view is torn
        // down.
        webView.setWebChromeClient(null);
        // Detaches the view before destroy, because a destroyed WebView must not stay in a view
        // hierarchy.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Asks the user whether a web page's origin may use the device location, and hands the answer
     * to the callback without keeping it.
     */
    public static void promptGeolocationPermission(Context context, final String origin, final GeolocationPermissions.Callback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and only the positive button grants access. A
                // retain value of false means the answer is not remembered, so the page asks again
                // next time.
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        // The dialog is not cancelable, so it closes only through a button and the callback is
        // always answered.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.geolocation_permission_prompt, origin))
                .setPositiveButton(R.string.alert_dialog_ok, answer)
                .setNegativeButton(R.string.alert_dialog_cancel, answer)
                .setCancelable(false)
                .show();
    }
}
