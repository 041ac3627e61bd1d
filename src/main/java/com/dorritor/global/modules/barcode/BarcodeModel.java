/*
 * Keeps the barcode lookup state that observers watch: the item history list, the latest looked-up
 * item and the latest result message. asyncRequest posts a barcode as JSON to the API, and
 * apiHandler_ either stores a found item and writes it into the history database or publishes the
 * server's message. asyncPageSourceRequest fetches a scanned URL on an AsyncTask, reads its title
 * and records the page in the same history. Native load and update calls report back through
 * handler_ into handleMessage, which refreshes result_. onRegister must run before any request,
 * because it creates handler_ and apiClient_. A busy flag set before each request and cleared on
 * completion is shared by both request paths.
 */
package com.dorritor.global.modules.barcode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.AsyncApiClient;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelIdentifier;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.models.gen.JniHelper;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.ImageManager.ImageDescriptor;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.barcode.scan.BarcodeScanFragment.QrCodeScanListener;
import com.dorritor.global.modules.barcode.scan.detail.HtmlParserInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeModel extends ModelBase {

    private static final String TAG                       = "BarcodeModel";
    private static final String API_NAME                  = "getItemInfo";

    private static final String UTF_8                     = "UTF-8";
    /**
     * Passed to ImageDescriptor.setExpectedWidthIn640px, so it is a width on a 640 px wide scale,
     * not raw screen pixels.
     */
    private static final int    BARCODE_HISTORY_THUMBNAIL_IMAGE_SIZE = 200;  // thumbnail size [px]

    /**
     * One helper instance is handed to every native cache call.
     */
    private static final JniHelper jniHelper_ = new JniHelper();


    /**
     * Stays an empty list until the first database select or update message arrives.
     */
    private List<GetItemInfo>            result_          = Collections.emptyList();

    private final File                   databasePath_;

    private final ImageManager           imageMan_;

    /**
     * Null until onRegister; the native calls and notifyObservers messages use it, so it must be
     * set first.
     */
    private Handler                      handler_         = null;
    private AsyncApiClient               apiClient_;
    private final String                 userAgent_;
    private HtmlParserInterface          htmlParser_;
    private String                       resultMessage_;

    /**
     * Receives the page title after a QR URL is recorded; may be null.
     */
    private QrCodeScanListener           qrCodeScanListener_;

    public HtmlParserInterface getHtmlParser() {
        return htmlParser_;
    }

    public void setHtmlParser(final HtmlParserInterface htmlParser) {
        htmlParser_ = htmlParser;
    }

    /**
     * Only databasePath is checked; imageMan is used by getImage and userAgent by the page fetch.
     */
    public BarcodeModel(final File databasePath, final ImageManager imageMan, final String userAgent) {
        if(null == databasePath) {
            throw new NullPointerException("databasePath is null");
        }

        databasePath_ = databasePath;
        imageMan_ = imageMan;
        userAgent_ = userAgent;
        Log.d(TAG,"userAgent ="+userAgent_);
    }

    @Override
    public void onRegister(final ModelManager manager, final ModelIdentifier id) {
        super.onRegister(manager, id);

        // The handler runs on the manager's main looper with this model as callback, so messages
        // posted to it, including native cache results, reach handleMessage on that thread.
        handler_ = new Handler(manager.getMainLooper(), this);
        apiClient_ = new AsyncApiClient(handler_);

        return;
    }

    public List<GetItemInfo> getResult() {
        return result_;
    }

    public void setResult(final List<GetItemInfo> result) {
        result_ = result;

        return;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        final GetItemInfo[] itemInfoList = (GetItemInfo[])msg.obj;

        // Both select and update replace result_, but only a select also notifies observers with
        // msg_item.
        if((msg.what == R.id.msg_db_select) || (msg.what == R.id.msg_db_update)) {
            if(null != itemInfoList) {
                setResult(Arrays.asList(itemInfoList));
            }
        }

        if(msg.what == R.id.msg_db_select) {
            if(null != itemInfoList) {
                setChanged();
                notifyObservers(Message.obtain(handler_, R.id.msg_item, Arrays.asList(itemInfoList) ));
            }
        }

        // The superclass still sees every message, including ones this method ignored.
        return super.handleMessage(msg);
    }

    /**
     * Silently drops the call while another request is in flight. The body is one form field,
     * request_params, holding a JSON array with one object of api, a fresh random api_id and the
     * barcode.
     */
    public void asyncRequest(final String barcode) {
        if(isBusy()) {
            return;
        }

        try {
            final JSONArray jsonReqArrayParams = new JSONArray();

            JSONObject jsonParamsObj = new JSONObject();
            jsonParamsObj.put("api", API_NAME);
            jsonParamsObj.put("api_id", UUID.randomUUID().toString());
            jsonParamsObj.put("barcode", barcode);

            jsonReqArrayParams.put(jsonParamsObj);

            // JSON Array -> String
            final String reqParams = jsonReqArrayParams.toString();

            // make post parameters.
            final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("request_params", reqParams));

            // make post data.
            final UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams);

            // HTTP request
            final HttpPost request = new HttpPost(GlobalConfig.API_URL_BASE);
            request.setEntity(postEntity);
            // The serialized request parameters are handed to the common header builder along with
            // the request.
            ModelUtils.addCommonHeaders(getContext(), request, reqParams, getSharedPreferences());

            // Busy is set only after the request is fully built, so an exception above leaves the
            // flag clear.
            setBusy(true);

            apiClient_.asyncRequest(request, null, apiHandler_);

        } catch(final IllegalStateException e) {
            e.printStackTrace();
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Completion callback for asyncRequest; it runs through the AsyncApiClient built on handler_.
     */
    private final AsyncRequestHandler apiHandler_ = new AsyncRequestHandler() {

        @Override
        public void onComplete(final int statusCode,
                               final String rawData,
                               final String newReleaseUrl,
                               final Object extra) {

            // Cleared first so that the error path below also releases the busy flag.
            setBusy(false);
            // A negative status is forwarded to observers as msg_error carrying that code, and
            // nothing is stored.
            if(statusCode < 0) {
                setChanged();
                notifyObservers(Message.obtain(getHandler(), R.id.msg_error, statusCode));
                return;
            }
            // API結果出力
            if(null == extra) {
                return;
            }
            // extra is treated as an array of results; null entries and entries of other types are
            // skipped.
            for(final Object obj : (Object[]) extra) {
                if((obj == null) || !(obj instanceof GetItemInfo)) {
                    continue;
                }
                final GetItemInfo result = (GetItemInfo) obj;

                // Result code 1 stores and broadcasts the item and then persists it to history;
                // any other code publishes the server message through msg_api_result.
                if(result.getResultCode() == 1) {  // success
                    setNewItemInfo(result);
                    asyncUpdateCache(result); // データベースを更新
                } else {
                    final String msg = result.getResultMessage();
                    setResultMessage(msg);
                }
            }
            return;
        }
    };

    public void asyncPageSourceRequest(final String url) {
        // Unlike asyncRequest, this does not check isBusy. onPostExecute or onCancelled clears the
        // flag; a URL that is no valid URI clears it at once and is reported like a page that
        // could not be loaded.
        setBusy(true);

        final HttpGet request;
        try {
            request = new HttpGet(url);
        } catch (final IllegalArgumentException e) {
            setBusy(false);
            setResultMessage(getContext().getResources().getString(R.string.barcode_error_exceptional_http_status));
            return;
        }

        // A new task is needed per call because an AsyncTask can be executed only once.
        final PageSourceGetterTask pageSourceGetterTask = new PageSourceGetterTask(request);
        pageSourceGetterTask.execute();
    }

    /**
     * Fetches the page on a background thread, then records it and clears the busy flag on the
     * main thread.
     */
    private class PageSourceGetterTask extends AsyncTask<Void, Void, Result> {

        private final HttpGet request_;

        private PageSourceGetterTask(final HttpGet request) {
            request_ = request;
        }

        @Override
        protected BarcodeModel.Result doInBackground(Void... params) {
            final Result pageSource = new Result();

            // The fallback title is used whenever no title could be parsed.
            pageSource.title = getContext().getResources().getString(R.string.webview_no_title);

            // Without a parser no request is made, so statusCode stays -1 and onPostExecute
            // reports an error.
            if (htmlParser_ != null) {

                final DefaultHttpClient client = new DefaultHttpClient();
                final HttpParams param = client.getParams();
                // The user agent read from a WebView at module load is sent with the request.
                param.setParameter(CoreProtocolPNames.USER_AGENT, userAgent_);
                HttpResponse response;
                try {
                    response = client.execute(request_);

                    final StatusLine statusLine = response.getStatusLine();
                    pageSource.statusCode = statusLine.getStatusCode();
                    // Only a 200 response body is read and parsed; other codes keep the fallback
                    // title.
                    if (pageSource.statusCode == HttpStatus.SC_OK) {
                        final byte[] body = EntityUtils.toByteArray(response.getEntity());
                        // May be null when no Content-Type header has a charset, in which case the
                        // parser gets null.
                        final String encoding = getCharsetFromHeader(response);
                        final String title = htmlParser_.parseTitle(body, encoding);
                        if (!TextUtils.isEmpty(title)) {
                            pageSource.title = title;
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            return pageSource;
        }

        @Override
        protected void onPostExecute(Result pageSource) {

            // For example -1 or 404 gives the error message, while 200 or 302 is recorded, 302
            // with the fallback title.
            if (pageSource.statusCode < 0 || HttpStatus.SC_BAD_REQUEST <= pageSource.statusCode) {
                setResultMessage(getContext().getResources().getString(R.string.barcode_error_exceptional_http_status));
            } else {
                // The URL is stored with the QR marker as its image URL, which lets
                // isImageUrlForQR tell scanned pages apart from API items; the time is in seconds.
                nativeAsyncUpdateCache(databasePath_.getAbsolutePath(),
                                       pageSource.title,
                                       request_.getURI().toString(),
                                       QR_IDENTIFIER_IMAGE_URL,
                                       System.currentTimeMillis() / 1000,
                                       GlobalConfig.getBarcodeHistoryCount(),
                                       Message.class,
                                       R.id.msg_db_update,
                                       jniHelper_,
                                       handler_);
                // The fixed resource title takes precedence; the parsed page title is used only
                // when that string is empty.
                String title = getContext().getString(R.string.qr_scan_webview_title);
                // With no listener (the scan screen is gone) the page is only recorded.
                if (qrCodeScanListener_ != null) {
                    qrCodeScanListener_.onReceiveWebTitle(TextUtils.isEmpty(title) ? pageSource.title : title );
                }
            }

            setBusy(false);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setBusy(false);
        }

    }

    /**
     * Checks each Content-Type header in turn and returns the first charset parameter, matched
     * case-insensitively; "text/html; charset=UTF-8" yields "UTF-8", and no charset yields null.
     */
    public String getCharsetFromHeader(HttpResponse response) {
        for (Header header : response.getHeaders("Content-Type")) {
            HeaderElement he = BasicHeaderValueParser.parseHeaderElement(header.getValue(), null);
            for (NameValuePair nvp : he.getParameters()) {
                if ("charset".equalsIgnoreCase(nvp.getName())) {
                    return nvp.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Outcome of a page fetch; statusCode -1 means no status line was received.
     */
    private class Result {
        int statusCode;
        String title;

        private Result() {
            statusCode = -1;
            title = "";
        }
    }

    /**
     * Both native calls get Message.class, a what code, the helper and handler_ as their way back,
     * so their results arrive in handleMessage.
     */
    private native void nativeAsyncUpdateCache(String databasePath,
                                               String itemName,
                                               String itemInfoUrl,
                                               String itemImgUrl,
                                               long datetime,
                                               int count,
                                               @SuppressWarnings("rawtypes")
                                               Class handlerMessageClass,
                                               int what,
                                               JniHelper paramHelper,
                                               Handler handlerForReturn);

    // アイテム履歴リスト作成(取得)
    private native void nativeAsyncLoadCache(String databasePath,
                                             @SuppressWarnings("rawtypes")
                                             Class handlerMessageClass,
                                             int what,
                                             JniHelper paramHelper,
                                             Handler handlerForReturn);


    /**
     * The history entry uses the item's own fetch time from the API rather than the current time.
     */
    private void asyncUpdateCache(final GetItemInfo item) {

        final String name = item.getItemName();
        final String itemInfoUrl = item.getItemInfoUrl();
        final String itemImgUrl = item.getItemImgUrl();
        final long   datetime =  item.getGetDatetime();

        nativeAsyncUpdateCache(databasePath_.getAbsolutePath(), name, itemInfoUrl, itemImgUrl ,datetime, GlobalConfig.getBarcodeHistoryCount(), Message.class, R.id.msg_db_update, jniHelper_, handler_);

        return;
    }

    // 履歴情報リスト最新化(非同期読み込みのみ)
    // native結果は handlemsg に渡される
    public void asyncLoadCache() {
        // Results come back as msg_db_select, which replaces result_ and notifies observers with
        // msg_item.
        nativeAsyncLoadCache(databasePath_.getAbsolutePath(), Message.class, R.id.msg_db_select, jniHelper_, handler_);

        return;
    }

    private Context getContext() {
        return getManager().getApplicationContext();
    }

    private UserSettingsModel getSharedPreferences() {
        return getManager().getUserPreferences();
    }

    /**
     * Uses the app's external files directory and falls back to a private internal directory when
     * external storage gives null; mkdirs makes sure it exists.
     */
    private File getDataDir() {
        final Context ctx = getManager().getApplicationContext();
        File dir = ctx.getExternalFilesDir("barcode");
        if(null == dir) {
            dir = ctx.getDir("barcode", Context.MODE_PRIVATE);
        }
        dir.mkdirs();

        return dir;
    }

    private File getImageCacheFile(final String url) {
        final File dir = getDataDir();
        // Naming by the URL's SHA-1 maps the same URL to the same cache file every time.
        return new File(dir, "barcode-" + DigestUtil.sha1(url));
    }

    /**
     * Returns an already loaded descriptor for the URL when the image manager has one; otherwise
     * it creates one backed by a disk cache file, tagged with the URL and sized for a history
     * thumbnail.
     */
    public ImageDescriptor getImage(final GetItemInfo item) {

        final String barcodeImageUrl = item.getItemImgUrl();
        ImageDescriptor img = null;
        final int targetFrame = R.id.image_barcode;

        // 画像がある場合
        if (!TextUtils.isEmpty(barcodeImageUrl)) {
            img = imageMan_.tryGet(barcodeImageUrl);
            if (null != img) {
                return img;
            }
        }

        // An empty URL skips the lookup above and comes straight here.
        img = imageMan_.getOrCreate(barcodeImageUrl, getImageCacheFile(barcodeImageUrl), targetFrame, 0);
        final Bundle data = new Bundle();
        data.putString("barcode_image_url", barcodeImageUrl);
        img.setData(data);
        img.setExpectedWidthIn640px(BARCODE_HISTORY_THUMBNAIL_IMAGE_SIZE);

        return img;
    }

    public String getResultMessage() {
        return resultMessage_;
    }

    /**
     * Observers are notified with msg_api_result on every call, even when the message is null.
     */
    public void setResultMessage(String resultMessage) {
        resultMessage_ = resultMessage;

        setChanged();
        notifyObservers(Message.obtain(handler_, R.id.msg_api_result, resultMessage_));
    }


    private GetItemInfo newItemInfo_ = null;

    UserSettingsModel    userSettings_       = ModelManager.getInstance().getUserPreferences();

    public GetItemInfo getNewItemInfo() {
        return newItemInfo_;
    }

    /**
     * A null item keeps the previous value but still notifies observers, with a null payload.
     */
    private void setNewItemInfo(final GetItemInfo newItemInfo) {
        if(null != newItemInfo) {
            newItemInfo_ = newItemInfo;
        }

        setChanged();
        notifyObservers(Message.obtain(handler_, R.id.msg_item, newItemInfo));

        return;
    }

    /**
     * Stored in place of an image URL for history entries that came from scanned QR URLs.
     */
    private static String QR_IDENTIFIER_IMAGE_URL = "QR_CODE_SCAN";

    public boolean isImageUrlForQR(final String imageUrl) {
        return TextUtils.equals(QR_IDENTIFIER_IMAGE_URL, imageUrl);
    }

    public QrCodeScanListener getQrCodeScanListener() {
        return qrCodeScanListener_;
    }

    public void setQrCodeScanListener(QrCodeScanListener qrCodeScanListener) {
        this.qrCodeScanListener_ = qrCodeScanListener;
    }


}
