/*
 * Sends a JSON string by POST through HttpRequest as UTF-8, returning the body or an empty string.
 */
package com.ralnetro.elephant.http;

public class HttpHelper {

    /**
     * POST json 数据, 返回响应内容, 失败时返回 ""
     */
    public static String sendJsonPost(String url, String json) {
        return HttpRequest.request("POST", url, "application/json;charset=UTF-8", json);
    }
}
