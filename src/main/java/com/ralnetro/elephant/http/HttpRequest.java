/*
 * Runs one blocking HTTP request with 10-second connect and read timeouts and returns the whole
 * response body decoded as UTF-8. sendGet and the POST helpers in this package all go through
 * request. Any exception, including the IOException getInputStream throws for an error status, is
 * printed and turned into an empty string, so callers cannot tell a failure from an empty reply.
 */
package com.ralnetro.elephant.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    /**
     * GET 请求, 返回响应内容, 失败时返回 ""
     */
    public static String sendGet(String url) {
        return request("GET", url, null, null);
    }

    /**
     * 请求 url, body 不为 null 时以 contentType 提交; 返回响应内容, 失败时返回 ""
     */
    static String request(String method, String url, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null body sends no payload and no Content-Type, which is how sendGet passes
            // through here.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    response.write(buffer, 0, n);
                }
            }
            return response.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // conn is still null when the URL cannot be parsed or opened, so there is nothing to
            // disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
