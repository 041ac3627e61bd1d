// Part of the backend stand-in (stands in for the app's backend servers): the AR camera
// ("chirashi scan") and chirashi (flyer) answers. Mobile APIs getARMarkerInfo and
// getItemInfoByProductId; plain paths /ar/tracking/<file> (the AR engine's tracking file) and
// /chirashi/api (the flyer schedule). Data: data/ar/*.json, data/ar/<tracking file>,
// data/chirashi/chirashi.json; "${base}" in them becomes this server's address.
package com.dorritor.server;

import static com.dorritor.server.BackendServer.readJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

public class ArApis {

    /** Path prefix of the tracking file downloads. */
    public static final String TRACKING_PATH = "/ar/tracking/";

    /** Path of the chirashi API (the app's R.string.get_chirashi_api_path). */
    public static final String CHIRASHI_PATH = "/chirashi/api";

    private ArApis() {
    }

    static void registerAll() {
        BackendServer.register("getARMarkerInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws Exception {
                return markerInfo(request.baseUrl());
            }
        });
        BackendServer.register("getItemInfoByProductId", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws Exception {
                return itemInfo(string(params, "product_id"), string(params, "color_code"));
            }
        });
        BackendServer.route(TRACKING_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(TRACKING_PATH.length());
                if (!name.equals(trackingFileName())) {
                    BackendServer.send(exchange, 404, "text/plain", ("no tracking file " + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                BackendServer.send(exchange, 200, "application/octet-stream", trackingFile());
            }
        });
        BackendServer.route(CHIRASHI_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.sendJson(exchange, chirashi(((Exchange) exchange).baseUrl(), ZonedDateTime.now()));
            }
        });
    }

    /**
     * The markers of data/ar/markers.json, the address of the tracking file and the lowercase hex
     * MD5 of the bytes served there.
     */
    static JsonObject markerInfo(String base) throws Exception {
        JsonObject data = readJson("ar/markers.json", base);
        JsonObject info = new JsonObject();
        info.add("markers", data.getAsJsonArray("markers"));
        info.add("link_data", data.getAsJsonArray("link_data"));
        info.addProperty("data_url", base + TRACKING_PATH + trackingFileName());
        info.addProperty("data_checksum", BackendServer.md5(trackingFile()));
        return info;
    }

    /**
     * Price of the product in that color, its review count and average; empty values for a
     * product or color the data does not hold.
     */
    static JsonObject itemInfo(String pubCode, String colorCode) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("price", "");
        info.addProperty("review_count", 0);
        info.addProperty("review_average", "0");
        for (JsonElement e : readJson("ar/items.json", "").getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("pub_code").getAsString().equals(pubCode)) {
                continue;
            }
            JsonObject colors = item.getAsJsonObject("colors");
            if (colorCode != null && colors.has(colorCode)) {
                info.addProperty("price", colors.get(colorCode).getAsString());
            }
            info.addProperty("review_count", item.get("review_count").getAsLong());
            info.addProperty("review_average", item.get("review_average").getAsString());
        }
        return info;
    }

    /**
     * The flyers running at now: each starts at 00:00 of the latest first_day_of_week (today
     * included) and runs for its days; datetimes in epoch milliseconds.
     */
    static JsonObject chirashi(String base, ZonedDateTime now) throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement e : readJson("chirashi/chirashi.json", base).getAsJsonArray("flyers")) {
            JsonObject flyer = e.getAsJsonObject();
            DayOfWeek first = DayOfWeek.valueOf(flyer.get("first_day_of_week").getAsString());
            LocalDate startDay = now.toLocalDate().with(TemporalAdjusters.previousOrSame(first));
            ZoneId zone = now.getZone();
            long start = startDay.atStartOfDay(zone).toEpochSecond() * 1000;
            long end = startDay.plusDays(flyer.get("days").getAsInt()).atStartOfDay(zone).toEpochSecond() * 1000 - 1;
            JsonObject item = new JsonObject();
            item.addProperty("type", flyer.get("type").getAsString());
            item.addProperty("start_datetime", start);
            item.addProperty("end_datetime", end);
            item.addProperty("front_image_url", flyer.get("front_image_url").getAsString());
            item.addProperty("back_image_url", flyer.get("back_image_url").getAsString());
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", 0);
        answer.add("items", items);
        return answer;
    }

    static String trackingFileName() throws IOException {
        return readJson("ar/markers.json", "").get("tracking_file").getAsString();
    }

    /** @return the bytes of the tracking file, as served. */
    static byte[] trackingFile() throws IOException {
        return Files.readAllBytes(BackendServer.dataFile("ar/" + trackingFileName()).toPath());
    }

    private static String string(JsonObject params, String key) {
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : null;
    }
}
