/*
 * Keeps only the "result" entry of a payment result map; it is null when the map has no such key.
 */
package com.ralnetro.elephant.jsobject;

import java.util.Map;

/*
 * @Des 支付宝支付结果
 * */
public class PayResult {
    private String result;

    public PayResult(Map<String, String> rawResult) {
        result = rawResult.get("result");
    }

    public String getResult() {
        return result;
    }
}
