/*
 * Runs Apache HttpClient requests: asyncRequest performs fetch, parse and an optional cache write
 * on a shared daemon pool, then posts exactly one onComplete to the handler given at construction.
 * fetch turns transport failures and non-200 answers into an ApiException with a negative status.
 * parse, which subclasses override, turns a body into the handler's extra and md5. parseAnswers
 * and resultClass map each answer onto a gen class through the shared Gson. The pool and the Gson
 * are static and also used by AggregateApiRequestManager.
 */
package com.dorritor.global.models;

import android.os.Handler;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests of the mobile API on a worker thread and hands the answer to an
 * AsyncRequestHandler on the client's handler.
 * <p>
 * The answer is a JSON array with one object per call, {"api", "api_id", "result_code", "md5",
 * "data"}; the data of each becomes an object of the models.gen class of its api (the api name
 * with its first letter upper-cased, else without a leading "get"), with JSON key "xxx" going to
 * the field "xxx_". onComplete gets status 0 and an Object[] of them in call order.
 */
public class AsyncApiClient {

    /** The server could not be reached or did not answer in time. */
    public static final int STATUS_NETWORK_ERROR = -1;
    /** The answer could not be read. */
    public static final int STATUS_PARSE_ERROR = -2;

    private static final String GEN_PACKAGE = "com.dorritor.global.models.gen.";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * fetch reads this anew for each request, so a change affects only requests that start later.
     * It is volatile so that worker threads see a value set elsewhere. AsyncChirashiApiClient
     * keeps its own value.
     */
    private static volatile int defaultTimeoutInSeconds_ = 30;

    /**
     * A cached pool gives one thread per concurrent request and reuses idle threads. Being
     * daemons, these threads do not keep the JVM alive.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncApiClient");
            t.setDaemon(true);
            return t;
        }
    });

    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            String name = f.getName();
            // Strips one trailing underscore. For example, field itemName_ maps to key itemName,
            // while a field without the suffix keeps its name.
            return name.endsWith("_") ? name.substring(0, name.length() - 1) : name;
        }
    }).create();

    private final Handler handler_;

    public AsyncApiClient(Handler handler) {
        handler_ = handler;
    }

    public static void setDefaultTimeoutInSeconds(int seconds) {
        defaultTimeoutInSeconds_ = seconds;
    }

    /** The timeout this client applies to connecting and to each read. */
    protected int getTimeoutInSeconds() {
        return defaultTimeoutInSeconds_;
    }

    /**
     * Sends request on a worker thread. On success the raw body is written to cachePath (when
     * not null) and handler gets status 0 with the parsed results.
     */
    public void asyncRequest(final HttpUriRequest request, final String cachePath, final AsyncRequestHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String raw;
                String md5 = null;
                Object extra = null;
                try {
                    String body = fetch(request);
                    Parsed parsed = parse(body);
                    extra = parsed.extra;
                    md5 = parsed.md5;
                    // The cache is written only after parse succeeds, so an unreadable body never
                    // replaces the file. A failed write is swallowed, and the handler still gets
                    // status 0.
                    if (cachePath != null) {
                        writeCache(cachePath, body);
                    }
                    status = 0;
                    raw = body;
                } catch (ApiException e) {
                    status = e.getStatus();
                    raw = e.getMessage();
                }
                final int s = status;
                final String r = raw;
                final String m = md5;
                final Object x = extra;
                // Posting runs onComplete on the handler's thread. The results are first copied
                // into finals because the inner class needs them.
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(s, r, m, x);
                    }
                });
            }
        });
    }

    /**
     * Sends request and waits for its body.
     *
     * @throws ApiException with a negative status: STATUS_NETWORK_ERROR, or minus the HTTP status
     */
    String fetch(HttpUriRequest request) throws ApiException {
        // A new client is created for each request and shut down in the finally, so no connection
        // carries over between requests.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Converts seconds to milliseconds, so the default of 30 becomes 30000. The limit applies
        // to connecting and to each socket read separately, not to the whole request.
        HttpConnectionParams.setConnectionTimeout(params, getTimeoutInSeconds() * 1000);
        HttpConnectionParams.setSoTimeout(params, getTimeoutInSeconds() * 1000);
        try {
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            // A response without an entity counts as an empty body, which parseAnswers then
            // rejects as unreadable.
            String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
            if (code != 200) {
                // The HTTP status is negated, so 404 becomes -404. This cannot clash with 0, -1 or
                // -2, since HTTP codes are at least 100.
                throw new ApiException(-code, "HTTP " + code + " from " + request.getURI());
            }
            return body;
        } catch (IOException e) {
            // Socket and connect timeouts are IOExceptions, so they also end up as
            // STATUS_NETWORK_ERROR.
            throw new ApiException(STATUS_NETWORK_ERROR, e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /** What handlers get for a body: extra and md5. */
    protected static class Parsed {
        public final Object extra;
        public final String md5;

        public Parsed(Object extra, String md5) {
            this.extra = extra;
            this.md5 = md5;
        }
    }

    /**
     * @return an Object[] of the gen results, one per call, and the md5 of the first answer
     */
    protected Parsed parse(String body) throws ApiException {
        List<Answer> answers = parseAnswers(body);
        Object[] results = new Object[answers.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = answers.get(i).data;
        }
        // The md5 comes from the first answer only; for a one-call request that is the call's own
        // hash. An empty array gives an empty Object[] and a null md5.
        return new Parsed(results, answers.isEmpty() ? null : answers.get(0).md5);
    }

    /** One answer of a mobile API batch. */
    static class Answer {
        String api;
        String apiId;
        int resultCode;
        String md5;
        Object data;
    }

    /**
     * @return the answers of a mobile API body, in call order
     */
    static List<Answer> parseAnswers(String body) throws ApiException {
        try {
            JsonArray array = JsonParser.parseString(body).getAsJsonArray();
            List<Answer> answers = new ArrayList<Answer>();
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                Answer a = new Answer();
                a.api = string(o, "api");
                a.apiId = string(o, "api_id");
                a.md5 = string(o, "md5");
                // A missing or null result_code reads as 0.
                a.resultCode = o.has("result_code") && !o.get("result_code").isJsonNull() ? o.get("result_code").getAsInt() : 0;
                JsonElement data = o.get("data");
                // data stays null when api is missing, when api has no gen class, or when data is
                // null. The answer is still added, so indexes keep matching the calls.
                Class<?> type = a.api != null ? resultClass(a.api) : null;
                if (data != null && !data.isJsonNull() && type != null) {
                    a.data = GSON.fromJson(data, type);
                }
                answers.add(a);
            }
            return answers;
        } catch (RuntimeException e) {
            throw new ApiException(STATUS_PARSE_ERROR, "unreadable answer: " + e);
        }
    }

    /** @return the gen result of the first call in a mobile API body, null when it has none */
    public static Object parseFirstResult(String body) throws ApiException {
        List<Answer> answers = parseAnswers(body);
        return answers.isEmpty() ? null : answers.get(0).data;
    }

    /** @return json read into a gen class, with key "xxx" going to field "xxx_". */
    public static <T> T fromJson(JsonElement json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** @return the models.gen class of an api, null when there is none. */
    static Class<?> resultClass(String api) {
        // Guards charAt(0), which would throw on an empty name.
        if (api.length() == 0) {
            return null;
        }
        // For api "getItemInfo", the first try is GetItemInfo and the fallback is ItemInfo. A name
        // without the "get" prefix gets only the upper-cased try.
        String name = Character.toUpperCase(api.charAt(0)) + api.substring(1);
        try {
            return Class.forName(GEN_PACKAGE + name);
        } catch (ClassNotFoundException e) {
            if (api.startsWith("get") && api.length() > 3) {
                try {
                    return Class.forName(GEN_PACKAGE + api.substring(3));
                } catch (ClassNotFoundException e2) {
                    return null;
                }
            }
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // getAsString throws on an object or array value, and parseAnswers reports that as a parse
        // error.
        return (e == null || e.isJsonNull()) ? null : e.getAsString();
    }

    static void writeCache(String cachePath, String body) {
        File file = new File(cachePath);
        // The body is written to a sibling .tmp file and then renamed onto cachePath, so a partly
        // written body never sits at cachePath. If the rename fails, the tmp file is removed and
        // any old cache stays.
        File tmp = new File(cachePath + ".tmp");
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked. If the folder is missing, FileOutputStream
            // fails, and the IOException branch deletes the tmp file.
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(body.getBytes(UTF_8));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        }
    }

    /** A failed request; its status is negative. */
    public static class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        private final int status_;

        public ApiException(int status, String message) {
            super(message);
            status_ = status;
        }

        public int getStatus() {
            return status_;
        }
    }
}
