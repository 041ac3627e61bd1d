/*
 * Second start-up step: sends the stored session id and, when the server accepts the login, moves
 * the init state from SESSION_ID to LOGGED_IN.
 */
package com.dorritor.global.models.global;

import com.dorritor.global.models.UniqloAppliStartUpService;
import com.dorritor.global.models.gen.Login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up step 2: logs the session in.
 */
public class LoginModel extends StartUpApiModel<Login> {

    /** login_status of an accepted login. */
    public static final int LOGIN_STATUS_OK = 1;

    @Override
    public String getApiName() {
        return "login";
    }

    @Override
    protected JSONObject getParams(UserSettingsModel pref) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("session_id", pref.getSessionId());
        return params;
    }

    @Override
    protected int store(Login result, UserSettingsModel pref) {
        if (result.getLoginStatus() != LOGIN_STATUS_OK) {
            return CODE_REFUSED;
        }
        // Only SESSION_ID is advanced. When the state is already LOGGED_IN or DONE, a repeated
        // login is accepted without moving the state back, and no commit happens, so no observer
        // is notified.
        if (pref.getInitState() == UniqloAppliStartUpService.InitState.SESSION_ID) {
            UserSettingsModel.Editor editor = pref.edit();
            pref.setInitState(UniqloAppliStartUpService.InitState.LOGGED_IN, editor);
            editor.commit();
        }
        return 0;
    }
}
