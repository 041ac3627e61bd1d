// Part of the backend stand-in (stands in for the app's backend servers): the web view, news and
// e-newsletter answers. Mobile APIs getNews (the published news, newest first), getENewsLetter (the
// latest published issue and the sign-up page) and getEcInfo (links an online store member id to
// the calling device). Data: data/news/news.json, data/enews/issues.json; the pages they point at
// are under data/web (served by the /web/ route); "${base}" becomes this server's address.
package com.dorritor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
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
     */
    static synchronized JsonObject ecInfo(String memberId, String deviceId) {
        JsonObject data = new JsonObject();
        data.addProperty("ec_member_id", memberId);
        if (memberId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            data.addProperty("linked", 0);
            data.addProperty("message", "Your online store account could not be linked to this app.");
            return data;
        }
        String before = ecMembers_.put(memberId, deviceId);
        data.addProperty("linked", 1);
        data.addProperty("message", deviceId.equals(before)
                ? "Your online store account " + memberId + " is already linked to this app."
                : "Your online store account " + memberId + " is now linked to this app.");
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

    private static JsonObject readJson(String name, String base) throws IOException {
        return JsonParser.parseString(BackendServer.readData(name).replace("${base}", base)).getAsJsonObject();
    }
}
