/*
 * Builds one updateDeviceInfo call from the stored device id, the OS release, the app version and
 * the locale. It queues the call on the shared aggregate request manager and notifies either the
 * answer or the failure status; nothing is stored.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.os.Build;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.UpdateDeviceInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server about this device (updateDeviceInfo api): OS and app version and locale. The
 * answer is notified as msg_item.
 */
public class UpdateDeviceInfoModel extends ModelBase {

    private static final String API_NAME = "updateDeviceInfo";

    public UpdateDeviceInfoModel() {
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        if (isBusy()) {
            return;
        }
        ModelManager mm = getManager();
        Context context = mm.getApplicationContext();
        JSONObject params = new JSONObject();
        // Before init app has stored a device id, this sends 0.
        params.put("device_id", mm.getUserPreferences().getDeviceId());
        params.put("os_version", Build.VERSION.RELEASE);
        // Any exception while reading the app version is swallowed, so the call still goes out,
        // without app_version.
        try {
            params.put("app_version", GlobalConfig.getAppliVersionForUser(context));
        } catch (Exception e) {
            // sent without app version
        }
        // locale is left out entirely, rather than sent as null, when the manager has none.
        if (mm.getLocaleString() != null) {
            params.put("locale", mm.getLocaleString());
        }
        setBusy(true);
        // md5 is ""; busy stays set until onComplete runs, so repeated calls while the request is
        // queued are ignored.
        AggregateApiRequestManager.getInstance().add(API_NAME, "", params, new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                Object result = ((Object[]) extra)[0];
                if (result instanceof UpdateDeviceInfo) {
                    notifyMessage(R.id.msg_item, result);
                }
            }
        });
    }
}
