// Part of the backend stand-in (stands in for the push notification server the push SDK talks
// to): plain paths under /us/push/ (the path of the app's push apiHost). register and user
// keep each registration's user id and push setting, setting answers the push setting;
// transition answers a push's link from data/push/pushes.json; conversion counts the opens of a push.
package com.dorritor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PushApis {

    /** Path prefix of the push server. */
    public static final String PATH = "/us/push/";

    /** registration id -> {"user_id", "push_setting"} */
    private static final Map<String, JsonObject> registrations_ = new HashMap<String, JsonObject>();

    /** push id -> number of conversions reported */
    private static final Map<Integer, Integer> conversions_ = new HashMap<Integer, Integer>();

    private PushApis() {
    }

    static void registerAll() {
        BackendServer.route(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Exchange request = (Exchange) exchange;
                String op = exchange.getRequestURI().getPath().substring(PATH.length());
                JsonObject answer = answer(op, request);
                if (answer == null) {
                    BackendServer.send(exchange, 404, "text/plain", ("no " + op + " answer").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                BackendServer.sendJson(exchange, answer);
            }
        });
    }

    /** @return the answer of one push server call, null when there is none. */
    static JsonObject answer(String op, Exchange request) throws IOException {
        String registrationId = request.field("registration_id");
        JsonObject answer = new JsonObject();
        synchronized (registrations_) {
            JsonObject reg = (registrationId != null) ? registrations_.get(registrationId) : null;
            if (op.equals("register")) {
                if (registrationId == null) {
                    return null;
                }
                if (reg == null) {
                    reg = new JsonObject();
                    reg.addProperty("push_setting", true);
                    registrations_.put(registrationId, reg);
                }
                reg.addProperty("user_id", parseLong(request.field("user_id")));
                answer.addProperty("registration_id", registrationId);
                answer.add("push_setting", reg.get("push_setting"));
                return answer;
            }
            if (op.equals("user")) {
                if (reg == null) {
                    return null;
                }
                reg.addProperty("user_id", parseLong(request.field("user_id")));
                answer.addProperty("registration_id", registrationId);
                answer.add("user_id", reg.get("user_id"));
                return answer;
            }
            if (op.equals("setting")) {
                if (reg == null) {
                    return null;
                }
                answer.add("push_setting", reg.get("push_setting"));
                return answer;
            }
        }
        if (op.equals("transition")) {
            int pushId = (int) parseLong(request.field("push_id"));
            for (JsonElement e : BackendServer.readJson("push/pushes.json", "").getAsJsonArray("pushes")) {
                JsonObject push = e.getAsJsonObject();
                if (push.get("push_id").getAsInt() == pushId) {
                    answer.addProperty("push_id", pushId);
                    answer.add("url", push.get("url"));
                    return answer;
                }
            }
            return null;
        }
        if (op.equals("conversion")) {
            int pushId = (int) parseLong(request.field("push_id"));
            if (pushId <= 0) {
                return null;
            }
            int count;
            synchronized (conversions_) {
                Integer n = conversions_.get(pushId);
                count = (n == null ? 0 : n) + 1;
                conversions_.put(pushId, count);
            }
            answer.addProperty("push_id", pushId);
            answer.addProperty("conversions", count);
            return answer;
        }
        return null;
    }

    private static long parseLong(String s) {
        try {
            return (s == null) ? 0L : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
