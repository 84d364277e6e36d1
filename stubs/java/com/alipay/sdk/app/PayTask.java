/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app). Alipay is a billing service and is not here:
 * payV2 plays the Alipay app and answers unpaid, status 6001 (the user cancelled). Only a test
 * sets resultStatus to paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        return result;
    }
}
