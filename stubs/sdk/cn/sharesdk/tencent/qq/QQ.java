// Stand-in for the ShareSDK sign-in service's QQ platform (cn.sharesdk.tencent.qq.QQ).
// It is a stand-in, not the vendor's code: only the member the app uses.
package cn.sharesdk.tencent.qq;

/**
 * The QQ platform's name, for ShareSDK.getPlatform.
 */
public class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }
}
