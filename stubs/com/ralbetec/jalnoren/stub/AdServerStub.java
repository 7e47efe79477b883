/*
 * Stand-in for the ad SDK's ad server and for the XM ad network, for the example and for tests.
 * It is not either real service: it serves the ad-place configs of stubs/ad-config.json, keeps the
 * totals of the view/click counts posted to it, answers XM's getAds with the ad that
 * stubs/xm-ads.json gives for the requested slot, counts XM's show and click reports and serves
 * stubs/banner.png. XM's requests reach it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort),
 * so the XM address in XMBannerManager stays as written; the example turns XM's https into plain HTTP.
 */
package com.ralbetec.jalnoren.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServerStub {

    private static final Gson GSON = new Gson();

    private final Path dir;
    private final HttpServer server;
    public final AtomicInteger viewTotal = new AtomicInteger();
    public final AtomicInteger clickTotal = new AtomicInteger();
    public final AtomicInteger xmShows = new AtomicInteger();
    public final AtomicInteger xmClicks = new AtomicInteger();

    public AdServerStub(Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ad/getAllAdConfig", exchange -> config(exchange, null));
        server.createContext("/ad/getAdConfigByPlaceIds", exchange -> config(exchange, query(exchange, "placeIds")));
        server.createContext("/ad/getAdConfigByPlaceId", exchange -> config(exchange, query(exchange, "placeId")));
        server.createContext("/ad/count", this::count);
        server.createContext("/ad-server/ad/getAds", this::getAds);
        server.createContext("/ad-server/report/show", exchange -> report(exchange, xmShows));
        server.createContext("/ad-server/report/click", exchange -> report(exchange, xmClicks));
        server.createContext("/img/", exchange -> send(exchange, "image/png", Files.readAllBytes(dir.resolve("banner.png"))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** All places, or those whose ids the comma-separated list names; "{stub}" in the file is this server. */
    private void config(HttpExchange exchange, String placeIds) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve("ad-config.json")), StandardCharsets.UTF_8);
        JsonObject reply = GSON.fromJson(text.replace("{stub}", "http://127.0.0.1:" + port()), JsonObject.class);
        if (placeIds != null) {
            List<String> wanted = Arrays.asList(placeIds.split(","));
            JsonArray places = new JsonArray();
            for (JsonElement place : reply.getAsJsonObject("data").getAsJsonArray("adPlaceData")) {
                if (wanted.contains(place.getAsJsonObject().get("placeID").getAsString())) {
                    places.add(place);
                }
            }
            reply.getAsJsonObject("data").add("adPlaceData", places);
        }
        json(exchange, reply);
    }

    private void count(HttpExchange exchange) throws IOException {
        for (JsonElement visit : body(exchange).getAsJsonArray()) {
            viewTotal.addAndGet(visit.getAsJsonObject().get("viewCount").getAsInt());
            clickTotal.addAndGet(visit.getAsJsonObject().get("clickCount").getAsInt());
        }
        json(exchange, GSON.fromJson("{\"code\":\"200\",\"msg\":\"ok\"}", JsonObject.class));
    }

    private void getAds(HttpExchange exchange) throws IOException {
        String slot = body(exchange).getAsJsonObject().get("slotId").getAsString();
        JsonElement ad = read("xm-ads.json").getAsJsonObject().get(slot);
        json(exchange, ad != null ? ad : GSON.fromJson("{\"errorCode\":1}", JsonObject.class));
    }

    private void report(HttpExchange exchange, AtomicInteger counter) throws IOException {
        counter.incrementAndGet();
        send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement read(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static JsonElement body(HttpExchange exchange) {
        return GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static String query(HttpExchange exchange, String name) {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return java.net.URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void json(HttpExchange exchange, JsonElement reply) throws IOException {
        send(exchange, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(Paths.get(args.length > 0 ? args[0] : "stubs"));
        System.out.println("ad server stand-in on http://127.0.0.1:" + stub.port() + "/");
    }
}
