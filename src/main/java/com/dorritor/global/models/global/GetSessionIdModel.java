/*
 * Start-up step that sends no parameters, stores the returned session id and moves the init state
 * from NOT_STARTED to SESSION_ID.
 */
package com.dorritor.global.models.global;

import android.text.TextUtils;

import com.dorritor.global.models.UniqloAppliStartUpService;
import com.dorritor.global.models.gen.GetSessionId;

import org.json.JSONObject;

/**
 * Start-up step 1: asks the server for a new session.
 */
public class GetSessionIdModel extends StartUpApiModel<GetSessionId> {

    @Override
    public String getApiName() {
        return "getSessionId";
    }

    @Override
    protected JSONObject getParams(UserSettingsModel pref) {
        return new JSONObject();
    }

    @Override
    protected int store(GetSessionId result, UserSettingsModel pref) {
        // An empty or missing id refuses the answer and leaves the stored state untouched.
        if (TextUtils.isEmpty(result.getSessionId())) {
            return CODE_REFUSED;
        }
        UserSettingsModel.Editor editor = pref.edit();
        pref.setSessionId(result.getSessionId(), editor);
        // Only NOT_STARTED is advanced, so repeating this step never moves a later state back.
        if (pref.getInitState() == UniqloAppliStartUpService.InitState.NOT_STARTED) {
            pref.setInitState(UniqloAppliStartUpService.InitState.SESSION_ID, editor);
        }
        editor.commit();
        return 0;
    }
}
