// Stand-in for the ShareSDK sign-in service's ShareSDK entry class (cn.sharesdk.framework.ShareSDK).
// It is a stand-in, not the vendor's code: only the member the app calls.
package cn.sharesdk.framework;

/**
 * Hands out the sign-in platform of a given name.
 */
public class ShareSDK {

    private ShareSDK() {
    }

    /**
     * Returns the platform named {@code name} (QQ.NAME or Wechat.NAME).
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
