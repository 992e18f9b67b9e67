// Stand-in for the WeChat OpenSDK's pay request (com.tencent.mm.opensdk.modelpay.PayReq),
// used for WeChat Pay. It is a stand-in, not the vendor's code: only the members the app sets.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * A payment for WeChat to make, with the parameters the app's server signed.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
