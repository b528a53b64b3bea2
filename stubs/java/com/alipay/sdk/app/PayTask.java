// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). No Alipay app or cashier exists here, so
// payV2 answers that the user cancelled (resultStatus 6001), unless a test has called setPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 calls answer paid (9000). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * orderInfo and showLoading are ignored here, while the Alipay SDK acts on both.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", paid ? "9000" : "6001");
        map.put("result", "");
        map.put("memo", paid ? "" : "用户取消");
        return map;
    }
}
