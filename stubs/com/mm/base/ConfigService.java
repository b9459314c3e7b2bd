package com.mm.base;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replacement for the business-config service: on 127.0.0.1, POST /config answers
 * {"data":{"config":{...}}} with the object that the JSON file holds under the form parameter
 * curResource (an empty object where there is none).
 * Run: java -cp <classes>:<android-all jar> com.mm.base.ConfigService <port> <file.json>
 */
public final class ConfigService {

    private ConfigService() {
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("config service on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Port 0 picks a free port; read it from getAddress(). */
    public static HttpServer start(int port, File file) throws Exception {
        JSONObject configs = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String resource = null;
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && "curResource".equals(URLDecoder.decode(kv[0], "UTF-8"))) {
                    resource = URLDecoder.decode(kv[1], "UTF-8");
                }
            }
            JSONObject config = resource == null ? null : configs.optJSONObject(resource);
            byte[] body = ("{\"data\":{\"config\":" + (config == null ? "{}" : config) + "}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
