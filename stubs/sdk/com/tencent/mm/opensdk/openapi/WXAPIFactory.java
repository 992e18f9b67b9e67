// Stand-in for the WeChat OpenSDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory), used
// for WeChat Pay. It is a stand-in, not the vendor's code: only the member the app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Makes the app's IWXAPI.
 */
public class WXAPIFactory {

    /**
     * The errCode WeChat answers a PayReq with. WeChat here never takes money, so it answers as if
     * the user cancelled; only a test in this package may set it to BaseResp.ErrCode.ERR_OK.
     */
    static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context);
    }
}
