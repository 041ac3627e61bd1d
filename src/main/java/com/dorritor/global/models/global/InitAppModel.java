/*
 * Third start-up step: sends the stored session id and this installation's uuid. When the answer
 * carries a positive device id, it stores that id, the display user id and the DONE init state in
 * one commit.
 */
package com.dorritor.global.models.global;

import com.dorritor.global.models.UniqloAppliStartUpService;
import com.dorritor.global.models.gen.InitApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up step 3: registers this installation and gets its device id.
 */
public class InitAppModel extends StartUpApiModel<InitApp> {

    @Override
    public String getApiName() {
        return "initApp";
    }

    @Override
    protected JSONObject getParams(UserSettingsModel pref) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("session_id", pref.getSessionId());
        params.put("device_uuid", pref.getDeviceUuid());
        return params;
    }

    @Override
    protected int store(InitApp result, UserSettingsModel pref) {
        // A device id of 0 or less counts as refused, so nothing is stored and the init state
        // stays where it was; 0 is also what getDeviceId returns before any registration.
        if (result.getDeviceId() <= 0) {
            return CODE_REFUSED;
        }
        UserSettingsModel.Editor editor = pref.edit();
        pref.setDeviceId(result.getDeviceId(), editor);
        pref.setDisplayUserId(result.getDisplayUserId(), editor);
        pref.setInitState(UniqloAppliStartUpService.InitState.DONE, editor);
        editor.commit();
        return 0;
    }
}
