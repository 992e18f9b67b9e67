// Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask), used for billing.
// It is a stand-in, not the vendor's code: only the members the app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order through Alipay. Alipay here never takes money: payV2 answers as if the user
 * cancelled ("6001"); only a test in this package may set {@link #resultStatus} to "9000".
 */
public class PayTask {

    /** The resultStatus payV2 answers with. */
    static String resultStatus = "6001";

    /** {@code activity} is the screen the payment runs over. */
    public PayTask(Activity activity) {
    }

    /**
     * Pays {@code orderInfo} (the signed order string from the app's server) and returns the
     * result map with the keys "resultStatus", "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户取消" : "");
        return result;
    }
}
