/*
 * Fetches marker info from the getARMarkerInfo API asynchronously, writing the response to a cache
 * file. On a successful response with markers, it passes them to AsyncArCameraHelper together with
 * the splash fragment and stores them as result_. Without markers, it deletes stored track info
 * and opens the camera menu window. setContext must be called before startRequest, because the
 * handler and the helper use the context and fragment it sets. hasLinkdata reports whether the
 * stored result's first link entry is complete.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.ARMarkerInfo;
import com.dorritor.global.models.gen.LinkData;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;

import java.io.File;
import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折込スキャンのAPIです
 */
public class ArCameraApiModel extends ModelBase {
    private static final String TAG = "ArCameraApiModel";

    /**
     * Names the API in the request and is also the name of the cache file.
     */
    private static final String API_NAME = "getARMarkerInfo";

    /** Model result body */
    private ARMarkerInfo result_;

    /**
     * Set by setContext and handed to the request handler when startRequest runs, so calling
     * setContext later does not affect a request already sent.
     */
    private Context ctx;
    
    /**
     * The splash fragment passed to AsyncArCameraHelper when markers arrive.
     */
    private ArCameraSplashFragment fragment;

    /**
     * Set Context
     * @param ctx ctx
     */
    public void setContext(Context ctx, ArCameraSplashFragment fragment) {
        this.ctx = ctx;
        this.fragment = fragment;
    }

    /**
     * Set and update result if the armInfo is not null.
     * 
     * @param armInfo the ARMarkerInfo
     */
    public void setResult(ARMarkerInfo armInfo) {
        // A null argument is ignored, so an earlier result survives an empty update.
        if (armInfo != null) {
            result_ = armInfo;
        }
    }

    /**
     * Get the result as ARMarkerInfo
     * 
     * @return the result_ such as ARMarkerInfo.
     */
    public ARMarkerInfo getResult() {
        return result_;
    }

    /*
     * 
     * (非 Javadoc)
     * 
     * @see com.dorritor.global.models.ModelBase#startRequest()
     */
    @Override
    public void startRequest() throws ParseException, IOException, IllegalStateException, JSONException {
        // A request already in flight makes this call return without sending anything.
        if (isBusy() == true) {
            return;
        }
        String dataHash = "";
        Context context = getManager().getApplicationContext();
        UserSettingsModel pref = getManager().getUserPreferences();
        JSONObject params = new JSONObject();
        HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, dataHash, pref, params);
        // The handler gets the ctx from setContext, not the application context used to build the
        // request, and isCache false; the response is written to getCacheFile's path.
        getClient().asyncRequest(post, getCacheFile().getAbsolutePath(), new ArCameraApiAsyncRequestHandler(false, ctx));
    }

    /**
     * Returns the file the API response is cached in, preferring the external cache directory.
     * 
     * @return File
     */
    public File getCacheFile() {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File dir = this.getManager().getApplicationContext().getExternalCacheDir();
        if (dir == null) {
            dir = this.getManager().getApplicationContext().getCacheDir();
        }
        return new File(dir, API_NAME);
    }

    /**
     * @return linkdataの有無で返す
     */
    public boolean hasLinkdata() {
        boolean hasLink = false;
        // Only the first entry is checked. It counts only if it is non-null and its schema,
        // submenu name and web view title are all non-empty. For example, an entry with an empty
        // web view title gives false.
        if ((result_ == null) || (result_.getLinkData() == null) || (result_.getLinkData().length == 0)) {
            hasLink = false;
        } else {
            LinkData ld = result_.getLinkData()[0];
            if (ld != null && !TextUtils.isEmpty(ld.getLinkSchema()) && !TextUtils.isEmpty(ld.getSubmenuName())
                    && !TextUtils.isEmpty(ld.getWebViewTitle())) {
                hasLink = true;
            }
        }
        return hasLink;
    }

    /**
     * Async request handler for getARMarkerInfo API.
     */
    private class ArCameraApiAsyncRequestHandler implements AsyncRequestHandler {
        private boolean isCache_;
        private Context ctx;

        public ArCameraApiAsyncRequestHandler(boolean isCache, Context ctx) {
            this.ctx = ctx;
            this.isCache_ = isCache;
        }

        @Override
        public void onComplete(int status, String id, String md5, Object result) {
            // only successful responses are handled
            if (status != 0) {
                return;
            }

            ARMarkerInfo armInfo = null;
            // The result is expected to be an Object[] whose first element is an ARMarkerInfo; any
            // other type throws ClassCastException.
            Object[] responses = (Object[]) result;
            if (responses != null && responses.length > 0) {
                armInfo = (ARMarkerInfo) responses[0];
            }

            if (armInfo != null && armInfo.getMarkers() != null && armInfo.getMarkers().length > 0) {
                // The helper is started with armInfo before it is stored as result_, and it uses
                // the outer fragment field.
                AsyncArCameraHelper asyncHelper = new AsyncArCameraHelper(ctx, fragment);
                asyncHelper.execute(armInfo);
                setResult(armInfo);
            } else {
                // A missing response or an empty marker list clears the stored track info and then
                // swaps to the menu window, leaving result_ unchanged.
                Log.d(TAG, "新しい更新はありません.");
                AsyncArCameraHelper.deleteTrackInfo(ctx);
                ArCameraMenuFragment menu = ArCameraMenuFragment.newInstance(FragmentFactory.getInstance());
                StoryManager.getInstance().openSwapWindow(menu);
            }
        }
    }
}
