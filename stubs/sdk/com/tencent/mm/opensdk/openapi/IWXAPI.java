// Stand-in for the WeChat OpenSDK's api (com.tencent.mm.opensdk.openapi.IWXAPI), used for WeChat
// Pay. It is a stand-in, not the vendor's code: only the members the app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's link to WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a request (here a PayReq) to WeChat, which answers later by starting the app. */
    boolean sendReq(BaseReq req);

    /** Delivers WeChat's answer carried by {@code intent} to {@code handler}. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
