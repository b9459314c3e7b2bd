/*
 * Sends the caller's parameters with appid, versionName and versionCode added, which replace
 * same-named caller keys, as a URL-encoded form. Returns the UTF-8 response body; an error status
 * makes getInputStream throw.
 */
package com.mm.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the Momo SDK's API base: posts form parameters, with the app id and version
 * from SDKConfig, to the business-config service named by the system property mediasdk.api.url.
 */
public class BaseApi {

    public static final String URL_PROPERTY = "mediasdk.api.url";

    /** POSTs the parameters to {@code <mediasdk.api.url>/<name>} and returns the response body. */
    public String request(String name, Map<String, String> params) throws Exception {
        String address = System.getProperty(URL_PROPERTY);
        if (address == null || address.isEmpty()) {
            throw new IllegalStateException("Set the system property " + URL_PROPERTY
                    + " to the config service address, e.g. http://127.0.0.1:8080");
        }
        Map<String, String> all = new LinkedHashMap<>(params);
        all.put("appid", SDKConfig.getAppid());
        all.put("versionName", SDKConfig.getVersionName());
        all.put("versionCode", String.valueOf(SDKConfig.getVersionCode()));
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address + "/" + name).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
