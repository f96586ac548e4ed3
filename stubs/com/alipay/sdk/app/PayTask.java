package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay pay SDK that AlipaySdkLoader loads at run time (class and method names
 * come from the API stand-in's APAY answer). No payment service is reached: every order answers
 * unpaid (resultStatus "6001", not "9000").
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ignores both arguments; Alipay's real payV2 blocks while its payment flow runs.
     */
    public Map<String, String> payV2(String order, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Payment not completed");
        result.put("result", "");
        return result;
    }
}
