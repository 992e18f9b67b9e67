// Stand-in for the WeChat OpenSDK's callback (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler),
// used for WeChat Pay. It is a stand-in, not the vendor's code: only the members the app implements.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives what IWXAPI.handleIntent finds in an intent started by WeChat.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
