// Stand-in for the WeChat OpenSDK's response base (com.tencent.mm.opensdk.modelbase.BaseResp),
// used for WeChat Pay. It is a stand-in, not the vendor's code: only the members the app calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer to a request, delivered to IWXAPIEventHandler.onResp.
 */
public class BaseResp {

    /** The outcome codes of {@link #errCode}. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    /** One of the {@link ErrCode} values. */
    public int errCode;

    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    /** The ConstantsAPI.COMMAND_* type of the request answered. */
    public int getType() {
        return type;
    }
}
