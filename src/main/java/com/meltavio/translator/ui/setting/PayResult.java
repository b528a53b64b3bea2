package com.meltavio.translator.ui.setting;

import java.util.Map;

/**
 * 支付宝 payV2 的返回：resultStatus（9000 成功，6001 用户取消）和 result。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
