// Stand-in for the Alipay SDK's PayTask (the SDK is not served): every payment is cancelled by the user (6001) unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus payV2 answers: "6001" cancelled; a test may set "9000" (paid) or "4000" (failed). */
    public static volatile String standInResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Pays orderInfo; blocks like the real SDK, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = standInResultStatus;
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付失败");
        result.put("result", "9000".equals(status) ? "{\"out_trade_no\":\"" + orderInfo.hashCode() + "\"}" : "");
        return result;
    }
}
