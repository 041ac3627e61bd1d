/*
 * Fetches the latest e-newsletter issue asynchronously and keeps it in memory. startRequest builds
 * a mobile-api POST carrying the md5 of the issue already held. The completion handler stores a
 * fresh issue and its md5, then tells observers through notifyMessage. A call made while a request
 * is outstanding is dropped.
 */
package com.dorritor.global.modules.enews_letter;

import android.content.Context;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetENewsLetter;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest e-newsletter issue and its sign-up page, from the getENewsLetter api. Notifies
 * msg_item when an answer arrives, msg_error (obj = status) when the request fails.
 */
public class ENewsLetterApiModel extends ModelBase {

    private static final String API_NAME = "getENewsLetter";

    private GetENewsLetter result_;
    /**
     * The md5 of the answer held, sent with every request. It is empty until the first answer
     * arrives and is unchanged by a failed request.
     */
    private String md5_ = "";

    public ENewsLetterApiModel() {
    }

    /** @return the last answer, null before any. */
    public GetENewsLetter getResult() {
        return result_;
    }

    @Override
    public void startRequest() throws IOException, JSONException {
        // The busy flag set below makes a second call return at once until the answer arrives, so
        // only one request is in flight at a time.
        if (isBusy()) {
            return;
        }
        Context context = getManager().getApplicationContext();
        HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME, md5_, getManager().getUserPreferences(), new JSONObject());
        setBusy(true);
        getClient().asyncRequest(request, null, new AsyncRequestHandler() {
            @Override
            public void onComplete(int status, String raw, String md5, Object extra) {
                setBusy(false);
                if (status < 0) {
                    notifyMessage(R.id.msg_error, status);
                    return;
                }
                Object[] results = (Object[]) extra;
                // An answer without a GetENewsLetter leaves the held issue and md5 as they were
                // and notifies nobody, so observers keep what they already have.
                if (results.length > 0 && results[0] instanceof GetENewsLetter) {
                    result_ = (GetENewsLetter) results[0];
                    md5_ = (md5 != null) ? md5 : "";
                    notifyMessage(R.id.msg_item, result_);
                }
            }
        });
    }
}
