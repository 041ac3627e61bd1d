/*
 * Turns API calls into one HTTP POST. Each call becomes a JSON object with fixed keys followed by
 * the caller's params; the calls go in a JSON array, and that array's text is both the form field
 * and the input of the digest header, so both must come from one string. addCommonHeaders then
 * adds the identity, version and locale headers.
 */
package com.dorritor.global.models;

import android.content.Context;
import android.os.Build;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds requests of the mobile API: POST to GlobalConfig.API_URL_BASE, form field
 * "request_params" = JSON array of {"api", "api_id", ...params}, and the common headers.
 */
public class ModelUtils {

    public static final String HEADER_DEVICE_UUID = "X-Device-Uuid";
    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_SESSION_ID = "X-Session-Id";
    public static final String HEADER_APP_VERSION = "X-App-Version";
    public static final String HEADER_OS_VERSION = "X-Os-Version";
    public static final String HEADER_LOCALE = "X-Locale";
    public static final String HEADER_REQUEST_DIGEST = "X-Request-Digest";

    private ModelUtils() {
    }

    /**
     * @return a request of one call of api with params, carrying dataHash (the md5 of the data the
     *         caller holds, "" when none) as "data_hash"
     */
    public static HttpPost getMobileAppApiRequest(Context context, String api, String dataHash,
            UserSettingsModel pref, JSONObject params) throws JSONException, UnsupportedEncodingException {
        // A one-element batch; createRequest accepts any JSONArray of calls.
        JSONArray calls = new JSONArray();
        calls.put(createCall(api, dataHash, params));
        return createRequest(context, calls, pref);
    }

    /** @return one call object: api, a new api_id, data_hash and the params. */
    static JSONObject createCall(String api, String dataHash, JSONObject params) throws JSONException {
        JSONObject call = new JSONObject();
        call.put("api", api);
        // A fresh random UUID per call, so calls in one batch get distinct ids.
        call.put("api_id", UUID.randomUUID().toString());
        // Null is sent as an empty string so the key is always present.
        call.put("data_hash", dataHash != null ? dataHash : "");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Params are copied after the fixed keys, so a param named api, api_id or
                // data_hash replaces that key.
                call.put(key, params.get(key));
            }
        }
        return call;
    }

    /** @return the POST of a batch of calls. */
    static HttpPost createRequest(Context context, JSONArray calls, UserSettingsModel pref) throws UnsupportedEncodingException {
        // Serialized once and used for both body and digest, so they always match; the digest
        // covers this JSON text, not its form-encoded form, where for example '[' becomes %5B.
        String reqParams = calls.toString();
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("request_params", reqParams));
        HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
        request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        addCommonHeaders(context, request, reqParams, pref);
        return request;
    }

    /**
     * Adds the headers every mobile API request carries: who the device is, its session, the app
     * and OS versions, the locale and the md5 of reqParams (the exact request_params sent).
     */
    public static void addCommonHeaders(Context context, HttpPost request, String reqParams, UserSettingsModel pref) {
        // pref is dereferenced without a check, so it must not be null.
        request.setHeader(HEADER_DEVICE_UUID, pref.getDeviceUuid());
        request.setHeader(HEADER_DEVICE_ID, String.valueOf(pref.getDeviceId()));
        String session = pref.getSessionId();
        // Without a session the header is left out rather than sent empty.
        if (session != null) {
            request.setHeader(HEADER_SESSION_ID, session);
        }
        // Any failure reading the version only drops this header; the request still goes out.
        try {
            String version = GlobalConfig.getAppliVersionForUser(context);
            if (version != null) {
                request.setHeader(HEADER_APP_VERSION, version);
            }
        } catch (Exception e) {
            // no version header
        }
        request.setHeader(HEADER_OS_VERSION, Build.VERSION.RELEASE);
        ModelManager mm = ModelManager.getInstance();
        // Left out before ModelManager.newInstance or setLocaleString has run.
        if (mm != null && mm.getLocaleString() != null) {
            request.setHeader(HEADER_LOCALE, mm.getLocaleString());
        }
        request.setHeader(HEADER_REQUEST_DIGEST, md5(reqParams));
    }

    /** @return the lower-case hex md5 of the UTF-8 bytes of text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it, so byte -1 gives
                // "ff" and 5 gives "05"; the 16 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5 and UTF-8, so these are rethrown unchecked
            // instead of declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
