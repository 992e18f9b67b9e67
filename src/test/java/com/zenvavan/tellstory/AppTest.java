package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.view.RefreshableView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.x;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the stub server runs in-process and Constant's base URL points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer SERVER = StubServer.start(0);

    private final List<ActivityController<?>> screens = new ArrayList<>();

    static {
        System.setProperty("tellstory.server", SERVER.baseUrl());
    }

    @Before
    public void animationsOff() {
        // Turning covers would otherwise run the looper's clock on through whole turns.
        ValueAnimator.setDurationScale(0f);
    }

    @After
    public void closeScreens() {
        ValueAnimator.setDurationScale(1f);
        x.Ext.setHttpManager(null);
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    /** Starts a screen as the system would; it is closed after the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, as the replies of the server arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the server's reply");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view; xUtils' @Event drops a click that comes within 300 ms of the one before. */
    protected static void click(View view) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen that the given one starts next. */
    protected static Intent next(Activity screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Takes the network down, at the latest until the test ends: each request then fails as with no connection. */
    protected static void networkDown() {
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[]{HttpManager.class}, (manager, method, args) -> {
                    Callback.CommonCallback<?> callback = (Callback.CommonCallback<?>) args[1];
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onError(new ConnectException("network down"), false);
                        callback.onFinished();
                    });
                    return null;
                }));
    }

    /** Pulls the list down past the refresh mark from its top and lets go, as a user refreshes it. */
    protected static void pullToRefresh(RefreshableView list) {
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
    }

    /** Whether the list still holds on to its pull: then it takes a new touch away from its rows. */
    protected static boolean holdsPull(RefreshableView list) {
        return touch(list, MotionEvent.ACTION_DOWN, 0);
    }

    /** Touches the list at this height; true when the list takes the touch away from its rows. */
    protected static boolean touch(RefreshableView list, int action, float y) {
        return list.onTouch(list.listView, MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    /** With the network down a pull to refresh fails: the list lets go of the pull and keeps its rows. */
    protected static void refreshFailsWithoutNetwork(RefreshableView list) {
        int rows = list.listView.getAdapter().getCount();
        networkDown();
        ShadowToast.reset();
        pullToRefresh(list);
        waitFor(() -> "网络请求失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(holdsPull(list));
        assertEquals(rows, list.listView.getAdapter().getCount());
        x.Ext.setHttpManager(null);
    }

    /** The one fragment of the screen that is shown; fails if more than one is. */
    protected static Fragment shownFragment(Activity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    /** Posts a form (key, value, ...) to the stub server's api/name and returns the reply. */
    protected static JSONObject post(String name, String... form) {
        try {
            return send(name, form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject send(String name, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/" + name).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a new user on the server and stores it as the logged-in user; returns its id. */
    protected static int logInNewUser() throws Exception {
        String phone = "139" + System.nanoTime() % 100000000;
        post("get_check_code", "phone", phone, "type", "1");
        post("register", "phone", phone, "code", SERVER.lastCheckCode(phone), "password", "pw1234", "rpassword", "pw1234");
        int userId = post("login", "phone", phone, "password", "pw1234").getJSONObject("data").getInt("user_id");
        SPUtils.putInt(Constant.USER_ID, userId);
        SPUtils.putBoolean(Constant.IS_LOGIN, true);
        return userId;
    }
}
