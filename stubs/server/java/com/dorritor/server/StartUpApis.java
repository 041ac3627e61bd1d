// Part of the backend stand-in (stands in for the app's backend servers): the start-up answers.
// Mobile APIs getSessionId, login, initApp, start, getLayoutInfo, getIconInfo, getUserInfo,
// updateDeviceInfo; plain paths /files/ and /web/ (files under data/files and data/web) and
// /analytics/ (the analytics upload). Data: data/start.json, data/layout.json, data/icons.json;
// "${base}" in them becomes this server's address as the client called it.
package com.dorritor.server;

import static com.dorritor.server.BackendServer.readJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StartUpApis {

    /** Path prefix of the analytics upload. */
    public static final String ANALYTICS_PATH = "/analytics/";

    private static final Set<String> sessions_ = Collections.synchronizedSet(new HashSet<String>());

    /** device_uuid -> device id */
    private static final Map<String, Long> devices_ = new HashMap<String, Long>();

    /** device id -> fields stored by updateDeviceInfo */
    private static final Map<Long, JsonObject> deviceInfo_ = new HashMap<Long, JsonObject>();

    private static final String[] DEVICE_INFO_FIELDS = {"os_version", "app_version", "push_token", "locale", "zip_code"};

    private StartUpApis() {
    }

    static void registerAll() {
        BackendServer.register("getSessionId", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) {
                String id = UUID.randomUUID().toString();
                sessions_.add(id);
                JsonObject data = new JsonObject();
                data.addProperty("session_id", id);
                return data;
            }
        });
        BackendServer.register("login", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) {
                String session = string(params, request, "session_id", "X-Session-Id");
                JsonObject data = new JsonObject();
                data.addProperty("session_id", session);
                data.addProperty("login_status", (session != null && sessions_.contains(session)) ? 1 : 0);
                return data;
            }
        });
        BackendServer.register("initApp", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) {
                String uuid = string(params, request, "device_uuid", "X-Device-Uuid");
                if (uuid == null) {
                    // a client that names no device gets a new one each time
                    uuid = UUID.randomUUID().toString();
                }
                long deviceId;
                synchronized (devices_) {
                    Long known = devices_.get(uuid);
                    deviceId = (known != null) ? known : 1001L + devices_.size();
                    devices_.put(uuid, deviceId);
                }
                JsonObject data = new JsonObject();
                data.addProperty("device_id", deviceId);
                data.addProperty("display_user_id", displayUserId(deviceId));
                return data;
            }
        });
        BackendServer.register("start", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws IOException {
                JsonObject data = readJson("start.json", request.baseUrl());
                data.remove("_comment");
                return data;
            }
        });
        BackendServer.register("getLayoutInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws IOException {
                return layoutInfo(request.baseUrl());
            }
        });
        BackendServer.register("getIconInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws IOException {
                JsonArray icons = new JsonArray();
                for (JsonElement e : readJson("icons.json", "").getAsJsonArray("icons")) {
                    JsonObject src = e.getAsJsonObject();
                    JsonObject icon = new JsonObject();
                    icon.add("icon_id", src.get("icon_id"));
                    icon.addProperty("image_url", request.baseUrl() + "/files/img/" + src.get("image").getAsString());
                    icon.addProperty("link_url", request.baseUrl() + src.get("link").getAsString());
                    icon.add("title", src.get("title"));
                    icons.add(icon);
                }
                JsonObject data = new JsonObject();
                data.add("icons", icons);
                return data;
            }
        });
        BackendServer.register("getUserInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) {
                long deviceId = deviceId(params, request);
                JsonObject data = new JsonObject();
                data.addProperty("device_id", deviceId);
                data.addProperty("display_user_id", deviceId > 0 ? displayUserId(deviceId) : null);
                JsonObject info;
                synchronized (deviceInfo_) {
                    info = deviceInfo_.get(deviceId);
                }
                data.add("zip_code", (info != null) ? info.get("zip_code") : null);
                return data;
            }
        });
        BackendServer.register("updateDeviceInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) {
                long deviceId = deviceId(params, request);
                int stored = 0;
                synchronized (deviceInfo_) {
                    JsonObject info = deviceInfo_.get(deviceId);
                    if (info == null) {
                        info = new JsonObject();
                        deviceInfo_.put(deviceId, info);
                    }
                    for (String field : DEVICE_INFO_FIELDS) {
                        String value = string(params, request, field, null);
                        if (value != null) {
                            info.addProperty(field, value);
                            stored++;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("device_id", deviceId);
                data.addProperty("updated_fields", stored);
                return data;
            }
        });
        BackendServer.route(ANALYTICS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Exchange request = (Exchange) exchange;
                JsonObject upload = JsonParser.parseString(new String(request.body(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray logs = upload.has("logs") ? upload.getAsJsonArray("logs") : new JsonArray();
                for (JsonElement e : logs) {
                    if (!e.getAsJsonObject().has("type")) {
                        BackendServer.send(exchange, 400, "text/plain", "a log without type".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("result_code", 0);
                answer.addProperty("accepted", logs.size());
                BackendServer.sendJson(exchange, answer);
            }
        });
        BackendServer.route("/files/", new StaticFiles("/files/", "files"));
        BackendServer.route("/web/", new StaticFiles("/web/", "web"));
    }

    /**
     * The layout of data/layout.json: base width, layout_hash (MD5 of the layout, so it changes
     * when the data changes) and its pages, item links and images as URLs of this server.
     */
    static JsonObject layoutInfo(String base) throws IOException {
        JsonObject layout = readJson("layout.json", "");
        JsonArray pages = new JsonArray();
        int n = 0;
        for (JsonElement p : layout.getAsJsonArray("pages")) {
            JsonArray rows = new JsonArray();
            for (JsonElement r : p.getAsJsonArray()) {
                JsonObject row = r.getAsJsonObject();
                JsonArray contents = new JsonArray();
                for (JsonElement c : row.getAsJsonArray("contents")) {
                    JsonObject src = c.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("gadget_id", src.get("gadget_id"));
                    item.add("contents_type", src.get("contents_type"));
                    item.add("title", src.get("title"));
                    item.addProperty("link_url", src.has("link") ? base + src.get("link").getAsString() : null);
                    item.addProperty("image_url", src.has("image") ? base + "/files/img/" + src.get("image").getAsString() : null);
                    contents.add(item);
                }
                JsonObject out = new JsonObject();
                out.add("row_height", row.get("row_height"));
                out.add("contents", contents);
                rows.add(out);
            }
            JsonObject page = new JsonObject();
            page.addProperty("page", n++);
            page.add("rows", rows);
            pages.add(page);
        }
        JsonObject data = new JsonObject();
        data.add("base_width", layout.get("base_width"));
        data.addProperty("layout_hash", BackendServer.md5(layout.toString().getBytes(StandardCharsets.UTF_8)));
        data.add("pages", pages);
        return data;
    }

    static String displayUserId(long deviceId) {
        return String.format("US%08d", deviceId);
    }

    /** @return the device id of a call (param device_id or header X-Device-Id), 0 when absent. */
    static long deviceId(JsonObject params, Exchange request) {
        String id = string(params, request, "device_id", "X-Device-Id");
        return (id == null || id.isEmpty()) ? 0L : Long.parseLong(id);
    }

    /** @return a call param, else the header (when named), null when neither is there. */
    static String string(JsonObject params, Exchange request, String name, String header) {
        if (params.has(name) && !params.get(name).isJsonNull()) {
            return params.get(name).getAsString();
        }
        return (header != null) ? request.header(header) : null;
    }

    /** Serves the files of one data folder under a path prefix. */
    static class StaticFiles implements HttpHandler {

        private final String prefix_;

        private final String folder_;

        StaticFiles(String prefix, String folder) {
            prefix_ = prefix;
            folder_ = folder;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring(prefix_.length());
            File root = BackendServer.dataFile(folder_).getCanonicalFile();
            File file = new File(root, name).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                BackendServer.send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = Files.probeContentType(file.toPath());
            if (name.endsWith(".html")) {
                type = "text/html; charset=utf-8";
            } else if (name.endsWith(".png")) {
                type = "image/png";
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (type != null && type.startsWith("text/")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${base}", ((Exchange) exchange).baseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            }
            BackendServer.send(exchange, 200, type != null ? type : "application/octet-stream", body);
        }
    }
}
