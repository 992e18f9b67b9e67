// Stand-in for the ShareSDK sign-in service's WeChat platform (cn.sharesdk.wechat.friends.Wechat).
// It is a stand-in, not the vendor's code: only the member the app uses.
package cn.sharesdk.wechat.friends;

/**
 * The WeChat platform's name, for ShareSDK.getPlatform.
 */
public class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
