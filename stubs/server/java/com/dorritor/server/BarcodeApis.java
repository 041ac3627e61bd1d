// Part of the backend stand-in (stands in for the app's backend servers): the barcode answers.
// Mobile API getItemInfo: the item of a scanned or typed barcode from data/barcode/items.json,
// with its page under /web/barcode/ and its image under /files/img/ on this server (the QR code
// pages are served from data/web/qr/ through /web/).
package com.dorritor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BarcodeApis {

    /** result_code of a found item. */
    static final int FOUND = 1;

    /** result_code of a barcode no item has. */
    static final int NOT_FOUND = 2;

    private BarcodeApis() {
    }

    static void registerAll() {
        BackendServer.register("getItemInfo", new BackendServer.Api() {
            @Override
            public JsonElement answer(JsonObject params, Exchange request) throws Exception {
                String barcode = params.has("barcode") && !params.get("barcode").isJsonNull()
                        ? params.get("barcode").getAsString() : "";
                return itemInfo(barcode, request.baseUrl(), System.currentTimeMillis() / 1000);
            }
        });
    }

    /**
     * The item of the barcode, looked up at now (epoch seconds); for an unknown barcode a result
     * code other than 1 and the message the app shows.
     */
    static JsonObject itemInfo(String barcode, String base, long now) throws Exception {
        JsonObject answer = new JsonObject();
        JsonObject data = JsonParser.parseString(BackendServer.readData("barcode/items.json")).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("barcode").getAsString().equals(barcode.trim())) {
                continue;
            }
            String image = item.get("image").getAsString();
            answer.addProperty("result_code", FOUND);
            answer.addProperty("item_name", item.get("name").getAsString());
            answer.addProperty("item_info_url", base + "/web/barcode/" + item.get("page").getAsString());
            answer.addProperty("item_img_url", image.isEmpty() ? "" : base + "/files/img/" + image);
            answer.addProperty("get_datetime", now);
            return answer;
        }
        answer.addProperty("result_code", NOT_FOUND);
        answer.addProperty("result_message", "No item was found for the code " + barcode + ".");
        return answer;
    }
}
