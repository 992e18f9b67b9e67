package com.alipay.sdk.app;

/** Test-side switch: makes the Alipay stand-in answer paid "9000" (true) or unpaid "6001" (false). */
public class PaidAlipay {
    public static void set(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
