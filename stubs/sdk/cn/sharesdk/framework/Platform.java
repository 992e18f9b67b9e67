// Stand-in for the ShareSDK sign-in service's platform (cn.sharesdk.framework.Platform).
// It is a stand-in, not the vendor's code: only the members the app calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One sign-in platform (QQ or WeChat). showUser reports the platform's local account to the
 * listener on the main thread, as the real service does once the user has signed in.
 */
public class Platform {

    /** The action reported by {@link #showUser(String)}. */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses between the platform's own app (false) and a web page (true) for signing in. Both
     * sign in the same local account here.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Requests the profile of the signed-in user ({@code account} null means the current one) and
     * reports it through onComplete with {@link #ACTION_USER_INFOR}.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("nickname", db.getUserName());
                    res.put("gender", db.getUserGender());
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    public PlatformDb getDb() {
        return db;
    }
}
