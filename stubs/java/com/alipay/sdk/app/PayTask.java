// Stands in for Alipay's SDK class com.alipay.sdk.app.PayTask (not served by any registry).
// Billing: payV2 answers unpaid (6001, the user left the cashier) unless a test has called setTestPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean sTestPaid;

    public PayTask(Activity activity) {
    }

    /** Only for tests: lets the next payments answer paid. */
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    /**
     * Answers at once, unlike Alipay's payV2, which blocks while its cashier is shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!sTestPaid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        Matcher m = Pattern.compile("out_trade_no%22%3A%22(.*?)%22|\"out_trade_no\":\"(.*?)\"").matcher(orderInfo == null ? "" : orderInfo);
        String tradeNo = m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "";
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"" + tradeNo + "\"}}");
        result.put("memo", "");
        return result;
    }
}
