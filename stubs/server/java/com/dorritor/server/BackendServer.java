// The backend stand-in: one small HTTP server on 127.0.0.1 that replaces every backend the app
// calls (the mobile API at GlobalConfig.API_URL_BASE and the plain paths the areas route: file
// downloads, analytics upload, weather, chirashi, push). Each answer is computed from the request
// and the data files under the folder of System property "backend.data".
package com.dorritor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One API of the mobile API: answers the "data" of a call from its params. */
    public interface Api {
        JsonElement answer(JsonObject params, Exchange request) throws Exception;
    }

    /** A request that reached the server (one per call of a mobile API batch). */
    public static class Recorded {
        public final String path;
        /** the api name of a mobile API call, null for a plain path */
        public final String api;
        /** the call object of a mobile API call, else the query and form fields */
        public final JsonObject params;
        public final Map<String, List<String>> headers;
        public final String body;

        Recorded(String path, String api, JsonObject params, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.api = api;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        /** @return the first value of a header (case-insensitive), null when absent. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return path + (api != null ? " " + api : "") + " " + params;
        }
    }

    private static final Map<String, Api> APIS = new ConcurrentHashMap<String, Api>();

    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<String, HttpHandler>();

    // Each area registers its APIs and routes here, one line each.
    static {
        StartUpApis.registerAll();
        ArApis.registerAll();
        PushApis.registerAll();
        BarcodeApis.registerAll();
        ModulesApis.registerAll();
        WebNewsApis.registerAll();
        StoreApis.registerAll();
    }

    /** Path that makes the server stop, for another instance that needs the port. */
    private static final String STOP_PATH = "/_stop";

    private static BackendServer running_;

    private final HttpServer server_;

    private final ExecutorService executor_;

    private final int port_;

    private final String apiPath_;

    private final List<Recorded> requests_ = Collections.synchronizedList(new ArrayList<Recorded>());

    public static void register(String apiName, Api api) {
        APIS.put(apiName, api);
    }

    public static void route(String pathPrefix, HttpHandler handler) {
        ROUTES.put(pathPrefix, handler);
    }

    /** @return the port of System property "backend.port", 18080 by default. */
    public static int defaultPort() {
        return Integer.parseInt(System.getProperty("backend.port", "18080"));
    }

    /** @return a file of the data folder (System property "backend.data", default stubs/server/data). */
    public static File dataFile(String name) {
        return new File(System.getProperty("backend.data", "stubs/server/data"), name);
    }

    /** @return the content of a data file as UTF-8 text. */
    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    /** @return the JSON object of a data file with "${base}" replaced by base. */
    public static JsonObject readJson(String name, String base) throws IOException {
        return JsonParser.parseString(readData(name).replace("${base}", base)).getAsJsonObject();
    }

    /** @return the lower-case hex MD5 of bytes. */
    public static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server on 127.0.0.1:port; returns the running one when it already listens there.
     */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running_ != null) {
            if (running_.port_ == port) {
                return running_;
            }
            running_.stop();
        }
        running_ = new BackendServer(port);
        return running_;
    }

    /** @return the running server, null when none runs. */
    public static synchronized BackendServer getRunning() {
        return running_;
    }

    private BackendServer(int port) throws IOException {
        port_ = port;
        apiPath_ = URI.create(System.getProperty("api.url.base", "http://127.0.0.1:" + port + "/api")).getPath();
        server_ = bind(port);
        server_.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (exchange.getRequestURI().getPath().equals(STOP_PATH)) {
                        // another instance (a test sandbox of its own) takes the port over
                        send(exchange, 200, "text/plain", new byte[0]);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        }).start();
                        return;
                    }
                    dispatch(exchange);
                } catch (Throwable t) {
                    t.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        executor_ = Executors.newCachedThreadPool();
        server_.setExecutor(executor_);
        server_.start();
    }

    /**
     * Binds the port; when an instance loaded by another class loader (a Robolectric sandbox of
     * its own) still listens there, asks it to stop first.
     */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                try {
                    new URL("http://127.0.0.1:" + port + STOP_PATH).openStream().close();
                } catch (IOException ignored) {
                    // it may be on its way down already
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    public void stop() {
        server_.stop(0);
        executor_.shutdownNow();
        synchronized (BackendServer.class) {
            if (running_ == this) {
                running_ = null;
            }
        }
    }

    public int getPort() {
        return port_;
    }

    /** @return the requests received so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (requests_) {
            return new ArrayList<Recorded>(requests_);
        }
    }

    /** @return the requests received so far for one mobile API. */
    public List<Recorded> requests(String apiName) {
        List<Recorded> list = new ArrayList<Recorded>();
        for (Recorded r : requests()) {
            if (apiName.equals(r.api)) {
                list.add(r);
            }
        }
        return list;
    }

    public void clearRequests() {
        requests_.clear();
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        byte[] body = readAll(exchange.getRequestBody());
        String bodyText = new String(body, StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<String, String>();
        parseFields(exchange.getRequestURI().getRawQuery(), fields);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseFields(bodyText, fields);
        }
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), new ArrayList<String>(e.getValue()));
        }
        Exchange request = new Exchange(exchange, body, fields);

        if (path.equals(apiPath_) && fields.containsKey("request_params")) {
            answerMobileApi(request, path, fields.get("request_params"), headers, bodyText);
            return;
        }

        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            params.addProperty(e.getKey(), e.getValue());
        }
        requests_.add(new Recorded(path, null, params, headers, bodyText));

        String best = null;
        for (String prefix : ROUTES.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            send(exchange, 404, "text/plain", ("no route for " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ROUTES.get(best).handle(request);
    }

    private void answerMobileApi(Exchange request, String path, String requestParams,
            Map<String, List<String>> headers, String bodyText) throws Exception {
        JsonArray calls = JsonParser.parseString(requestParams).getAsJsonArray();
        JsonArray answers = new JsonArray();
        for (JsonElement e : calls) {
            JsonObject call = e.getAsJsonObject();
            String name = call.has("api") ? call.get("api").getAsString() : null;
            requests_.add(new Recorded(path, name, call, headers, bodyText));
            Api api = (name != null) ? APIS.get(name) : null;
            if (api == null) {
                send(request, 404, "text/plain", ("unknown api " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement data = api.answer(call, request);
            JsonObject answer = new JsonObject();
            answer.addProperty("api", name);
            answer.add("api_id", call.get("api_id"));
            answer.addProperty("result_code", 0);
            answer.addProperty("md5", md5(data.toString().getBytes(StandardCharsets.UTF_8)));
            answer.add("data", data);
            answers.add(answer);
        }
        send(request, 200, "application/json; charset=utf-8", answers.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a whole answer. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Sends a JSON answer. */
    public static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseFields(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(key, value);
        }
    }

    /** Runs the stand-in alone until the process is ended. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(defaultPort());
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.getPort()
                + " (mobile API at " + server.apiPath_ + ", data in " + dataFile("").getAbsolutePath() + ")");
    }
}
