/*
 * Queues one getUserInfo call for the stored device id on the shared aggregate request manager. An
 * answer of the right type is kept as result_, and its non-null display user id and zip code are
 * written to the user settings in one commit before msg_item is sent. Failures send msg_error with
 * the status and keep the previous answer.
 */
package com.dorritor.global.models.global;

import com.dorritor.global.R;
import com.dorritor.global.models.AggregateApiRequestManager;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.gen.GetUserInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the server knows of this device's user (getUserInfo api). The display user id and the
 * registered zip code of an answer go into the user settings; the answer is notified as msg_item.
 */
public class UserInfoModel extends ModelBase {

    private static final String API_NAME = "getUserInfo";

    private GetUserInfo result_;

    public UserInfoModel() {
    }

    /** @return the last answer, null before the first. */
    public GetUserInfo getResult() {
        return result_;
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        if (isBusy()) {
            return;
        }
        final UserSettingsModel pref = getManager().getUserPreferences();
        JSONObject params = new JSONObject();
        params.put("device_id", pref.getDeviceId());
        setBusy(true);
        AggregateApiRequestManager.getInstance().add(API_NAME, "", params, new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                Object result = ((Object[]) extra)[0];
                if (result instanceof GetUserInfo) {
                    result_ = (GetUserInfo) result;
                    UserSettingsModel.Editor editor = pref.edit();
                    // A null field leaves the stored value untouched rather than clearing it.
                    if (result_.getDisplayUserId() != null) {
                        pref.setDisplayUserId(result_.getDisplayUserId(), editor);
                    }
                    if (result_.getZipCode() != null) {
                        pref.setZipCode(result_.getZipCode(), editor);
                    }
                    // The commit runs even when neither field was set, which still notifies the
                    // settings observers.
                    editor.commit();
                    // Sent after the commit, so a listener that reads the settings sees the new
                    // values.
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }
}
