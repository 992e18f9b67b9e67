// Stand-in for the ShareSDK sign-in service's account store (cn.sharesdk.framework.PlatformDb).
// It is a stand-in, not the vendor's code: only the members the app calls.
package cn.sharesdk.framework;

/**
 * The signed-in account of one platform: a local account named after the platform, whose token
 * is derived from the platform name, so the same platform always signs in as the same user.
 */
public class PlatformDb {

    private final String userName;
    private final String token;

    PlatformDb(String platformName) {
        userName = ("Wechat".equals(platformName) ? "微信" : platformName) + "用户";
        token = "local_token_" + platformName.toLowerCase();
    }

    /** The avatar URL; a local account has none. */
    public String getUserIcon() {
        return "";
    }

    /** The gender string: "m" for this local account. */
    public String getUserGender() {
        return "m";
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
