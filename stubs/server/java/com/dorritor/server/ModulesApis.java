// Part of the backend stand-in (stands in for the app's backend servers): the banner api
// getBannerInfo (data/banners.json) and the weather API the calendar asks once a day,
// GET /weather?lat=&lon= (the weather of the first latitude band of data/weather.json that the
// latitude reaches).
package com.dorritor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ModulesApis {

    private ModulesApis() {
    }

    static void registerAll() {
        BackendServer.register("getBannerInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws IOException {
                JsonObject data = new JsonObject();
                data.add("banners", JsonParser.parseString(
                        BackendServer.readData("banners.json").replace("${base}", request.baseUrl())));
                return data;
            }
        });
        BackendServer.route("/weather", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String lat = ((Exchange) exchange).field("lat");
                String lon = ((Exchange) exchange).field("lon");
                if (lat == null || lon == null) {
                    BackendServer.send(exchange, 400, "text/plain", "lat and lon are required".getBytes("UTF-8"));
                    return;
                }
                double latitude = Double.parseDouble(lat);
                JsonObject answer = new JsonObject();
                for (JsonElement band : JsonParser.parseString(BackendServer.readData("weather.json")).getAsJsonArray()) {
                    if (latitude >= band.getAsJsonObject().get("min_lat").getAsDouble()) {
                        answer.add("weather_id", band.getAsJsonObject().get("weather_id"));
                        break;
                    }
                }
                answer.addProperty("lat", latitude);
                answer.addProperty("lon", Double.parseDouble(lon));
                BackendServer.sendJson(exchange, answer);
            }
        });
    }
}
