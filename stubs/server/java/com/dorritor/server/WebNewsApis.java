// Part of the backend stand-in (stands in for the app's backend servers): the web view, news and
// e-newsletter answers. Mobile APIs getNews (the published news, newest first), getENewsLetter (the
// latest published issue and the sign-up page) and getEcInfo (links an online store member id to
// the calling device); the pages /web/news.html (the news getNews answers) and
// /web/mystore_news.html?store_no=N (the news of store N in data/stores.json, newest first).
// Data: data/news/news.json, data/enews/issues.json; the other pages they point at
// are under data/web (served by the /web/ route); "${base}" becomes this server's address.
package com.dorritor.server;

import static com.dorritor.server.BackendServer.readJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebNewsApis {

    /** online store member id -> the device id it is linked to */
    private static final Map<String, String> ecMembers_ = new HashMap<String, String>();

    private WebNewsApis() {
    }

    static void registerAll() {
        BackendServer.register("getNews", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws IOException {
                return news(request.baseUrl(), LocalDate.now());
            }
        });
        BackendServer.register("getENewsLetter", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws IOException {
                return eNewsLetter(request.baseUrl(), LocalDate.now());
            }
        });
        BackendServer.register("getEcInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) {
                String memberId = params.has("ec_member_id") && !params.get("ec_member_id").isJsonNull()
                        ? params.get("ec_member_id").getAsString() : "";
                return ecInfo(memberId, request.header("X-Device-Id"));
            }
        });
        BackendServer.route("/web/news.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Exchange request = (Exchange) exchange;
                sendNewsPage(request, "web/news.html", news(request.baseUrl(), LocalDate.now()).getAsJsonArray("items"));
            }
        });
        BackendServer.route("/web/mystore_news.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Exchange request = (Exchange) exchange;
                long storeNo = Long.parseLong(request.field("store_no") != null ? request.field("store_no") : "0");
                JsonArray news = new JsonArray();
                for (JsonElement e : readJson("stores.json", "").getAsJsonArray("news")) {
                    if (e.getAsJsonObject().get("store_no").getAsLong() == storeNo) {
                        news.add(e);
                    }
                }
                // every date, as getMystoreNews answers them
                sendNewsPage(request, "web/mystore_news.html", published(news, LocalDate.MAX));
            }
        });
    }

    /** Sends a page of the data with "${news}" replaced by each entry's title, date and picture. */
    static void sendNewsPage(Exchange request, String page, JsonArray entries) throws IOException {
        StringBuilder news = new StringBuilder();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            news.append("<h2 id=\"").append(o.get("news_id").getAsString()).append("\">").append(o.get("title").getAsString())
                    .append("</h2><p>").append(o.get("date").getAsString()).append("</p>\n");
            if (o.has("img_url")) {
                news.append("<img src=\"").append(request.baseUrl()).append("/files/img/")
                        .append(o.get("img_url").getAsString()).append("\" width=\"100%\">\n");
            }
        }
        BackendServer.send(request, 200, "text/html; charset=utf-8",
                BackendServer.readData(page).replace("${news}", news).getBytes(StandardCharsets.UTF_8));
    }

    /** @return the news published by today, newest first; img_url stays relative to img_base_url. */
    static JsonObject news(String base, LocalDate today) throws IOException {
        JsonArray items = published(readJson("news/news.json", base).getAsJsonArray("items"), today);
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** @return the newest issue published by today and the sign-up page; no issue gives "" values. */
    static JsonObject eNewsLetter(String base, LocalDate today) throws IOException {
        JsonObject file = readJson("enews/issues.json", base);
        JsonArray issues = published(file.getAsJsonArray("issues"), today);
        JsonObject data = new JsonObject();
        JsonObject latest = issues.size() > 0 ? issues.get(0).getAsJsonObject() : null;
        data.addProperty("title", latest != null ? latest.get("title").getAsString() : "");
        data.addProperty("date", latest != null ? latest.get("date").getAsString() : "");
        data.addProperty("url", latest != null ? latest.get("url").getAsString() : "");
        data.addProperty("signup_url", file.get("signup_url").getAsString());
        return data;
    }

    /**
     * Links the member to the device. A member already linked to another device moves to this one.
     * The message to show is "" unless the member is newly linked to this device.
     */
    static synchronized JsonObject ecInfo(String memberId, String deviceId) {
        JsonObject data = new JsonObject();
        data.addProperty("ec_member_id", memberId);
        if (memberId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            data.addProperty("linked", 0);
            data.addProperty("message", "");
            return data;
        }
        String before = ecMembers_.put(memberId, deviceId);
        data.addProperty("linked", 1);
        data.addProperty("message", deviceId.equals(before)
                ? "" : "Your online store account " + memberId + " is now linked to this app.");
        return data;
    }

    /** @return the entries whose "date" (yyyy-MM-dd) is not after today, newest first. */
    private static JsonArray published(JsonArray entries, LocalDate today) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            if (!LocalDate.parse(o.get("date").getAsString()).isAfter(today)) {
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("date").getAsString().compareTo(a.get("date").getAsString());
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject o : list) {
            result.add(o);
        }
        return result;
    }
}
