// Stand-in for the WeChat OpenSDK's request base (com.tencent.mm.opensdk.modelbase.BaseReq),
// used for WeChat Pay. It is a stand-in, not the vendor's code: only the members the app calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request sent to WeChat (or, in onReq, from WeChat).
 */
public abstract class BaseReq {

    /** One of the ConstantsAPI.COMMAND_* types. */
    public abstract int getType();
}
