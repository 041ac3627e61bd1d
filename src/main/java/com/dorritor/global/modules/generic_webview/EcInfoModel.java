/*
 * Reads the EC member id from a cookie header with getEcMemberId and posts it to the mobile api
 * through asyncRequest. One shared handler passes the message of each answer on to observers.
 * There is no busy flag and no kept answer, so every call sends a request and every answer
 * notifies on its own.
 */
package com.dorritor.global.modules.generic_webview;

import android.content.Context;
import android.text.TextUtils;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetEcInfo;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the online store member of the EC site to this app: the member id read from the EC
 * site's cookie is sent to the getEcInfo api, and the message of its answer is notified as
 * msg_api_result (obj = the String to show).
 */
public class EcInfoModel extends ModelBase {

    private static final String API_NAME = "getEcInfo";

    /** The EC site's cookie holding the member id. */
    static final String COOKIE_EC_MEMBER_ID = "ec_member_id";

    public EcInfoModel() {
    }

    /**
     * @param cookieHeader the cookies of a page, "k=v; k2=v2"
     * @return the value of the member id cookie, null when there is none
     */
    public static String getEcMemberId(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        // Example: "a=1; ec_member_id=42 ;b" splits into "a=1", " ec_member_id=42 " and "b". The
        // second piece has '=' at index 13 after its leading space, its trimmed name matches, and
        // "42" is returned. The first matching cookie wins.
        for (String cookie : cookieHeader.split(";")) {
            int eq = cookie.indexOf('=');
            // eq > 0 skips pieces with no '=' and pieces with an empty name. A matching cookie
            // with nothing after '=' yields an empty string, not null.
            if (eq > 0 && COOKIE_EC_MEMBER_ID.equals(cookie.substring(0, eq).trim())) {
                return cookie.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * Sends the member id; every call is a request of its own.
     */
    public void asyncRequest(String ecMemberId) {
        try {
            Context context = getManager().getApplicationContext();
            JSONObject params = new JSONObject();
            // org.json removes the key when it is put with a null value, so a null id sends the
            // request without ec_member_id.
            params.put("ec_member_id", ecMemberId);
            // An empty md5 is passed, so the request never refers to a previous answer.
            HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, "", getManager().getUserPreferences(), params);
            getClient().asyncRequest(request, null, apiHandler_);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private final AsyncRequestHandler apiHandler_ = new AsyncRequestHandler() {
        @Override
        public void onComplete(int status, String raw, String md5, Object extra) {
            // A negative status is passed on as msg_error with the status as obj.
            if (status < 0) {
                notifyMessage(R.id.msg_error, status);
                return;
            }
            Object[] results = (Object[]) extra;
            if (results != null && results.length > 0 && results[0] instanceof GetEcInfo) {
                String message = ((GetEcInfo) results[0]).getMessage();
                // An answer whose message is empty or missing notifies nothing.
                if (!TextUtils.isEmpty(message)) {
                    notifyMessage(R.id.msg_api_result, message);
                }
            }
        }
    };
}
