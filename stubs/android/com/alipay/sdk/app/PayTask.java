/*
 * Stand-in for the Alipay SDK's PayTask, which no reachable registry serves. It is a billing service
 * and is not rebuilt: every payment answers unpaid, resultStatus "6001" with an empty result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "No payment was made: this build has no Alipay SDK.");
        return result;
    }
}
