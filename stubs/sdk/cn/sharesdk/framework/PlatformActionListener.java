// Stand-in for the ShareSDK sign-in service's listener (cn.sharesdk.framework.PlatformActionListener).
// It is a stand-in, not the vendor's code: only the members the app implements.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Receives the outcome of a platform action such as {@link Platform#showUser(String)}.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
