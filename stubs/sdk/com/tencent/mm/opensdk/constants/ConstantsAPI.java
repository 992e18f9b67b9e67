// Stand-in for the WeChat OpenSDK's command types (com.tencent.mm.opensdk.constants.ConstantsAPI),
// used for WeChat Pay. It is a stand-in, not the vendor's code: only the members the app uses.
package com.tencent.mm.opensdk.constants;

/**
 * The types of the requests and responses exchanged with WeChat.
 */
public final class ConstantsAPI {

    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
