// Part of the backend stand-in (stands in for the app's backend servers): the store answers.
// Plain path /files/store_master.json (the store master the start answer's mst_store_url names)
// and the mobile API getMystoreNews (store_no N: the news of that store; store_no 0: the news
// for every user). Data: data/stores.json.
package com.dorritor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreApis {

    /** Path of the store master download. */
    public static final String STORE_MASTER_PATH = "/files/store_master.json";

    private static final String DATA = "stores.json";

    private StoreApis() {
    }

    static void registerAll() {
        BackendServer.route(STORE_MASTER_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.sendJson(exchange, BackendServer.readJson(DATA, "").get("stores"));
            }
        });
        BackendServer.register("getMystoreNews", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws Exception {
                long storeNo = params.has("store_no") ? params.get("store_no").getAsLong() : 0L;
                return mystoreNews(storeNo);
            }
        });
    }

    /**
     * @return {"items": [...]} with store_no, store_name, news_id, date (epoch milliseconds),
     *         newest first.
     */
    static JsonObject mystoreNews(long storeNo) throws IOException {
        JsonObject data = BackendServer.readJson(DATA, "");
        String storeName = "";
        for (JsonElement e : data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("global_store_id").getAsLong() == storeNo) {
                storeName = e.getAsJsonObject().get("name").getAsString();
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("store_no").getAsLong() != storeNo) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("store_no", String.valueOf(storeNo));
            item.addProperty("store_name", storeName);
            item.addProperty("news_id", n.get("news_id").getAsLong());
            item.addProperty("date", LocalDate.parse(n.get("date").getAsString())
                    .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
            items.add(item);
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
            }
        });
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", array);
        return answer;
    }
}
