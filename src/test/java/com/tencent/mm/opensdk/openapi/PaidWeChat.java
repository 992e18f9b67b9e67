package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Test-side switch: makes the WeChat stand-in answer a PayReq paid (true) or unpaid (false). */
public class PaidWeChat {
    public static void set(boolean paid) {
        WXAPIFactory.payErrCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
    }
}
