/*
 * Sends URL-encoded form parameters by POST through HttpRequest, returning the body or an empty
 * string.
 */
package com.ralnetro.elephant.http;

public class GetPostUtil {

    /**
     * POST 表单参数, 返回响应内容, 失败时返回 ""
     */
    public static String sendPost(String url, String params) {
        return HttpRequest.request("POST", url, "application/x-www-form-urlencoded", params);
    }
}
