package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.MyOrderActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.view.RefreshableView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OrderTest extends AppTest {

    @Test
    public void ordersListUsersOrdersUnderAllAndUnpaidNoneUnderCompleted() throws Exception {
        String userId = "" + logIn();
        post("create_order", "user_id", userId, "store_id", "3");
        post("create_order", "user_id", userId, "store_id", "6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.my_rl));
        waitFor(() -> main.findViewById(R.id.buy_order_ll) != null);
        click(main.findViewById(R.id.buy_order_ll));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RefreshableView all = tab(orders, R.id.all_order_rl, 0);
        waitFor(() -> all.listView.getAdapter().getCount() > 0);
        assertEquals(2, all.listView.getAdapter().getCount());

        RefreshableView completed = tab(orders, R.id.complete_order_rl, 1);
        waitFor(() -> completed.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ((View) completed.getParent()).findViewById(R.id.no_data_ll).getVisibility());

        RefreshableView unpaid = tab(orders, R.id.not_pay_order_rl, 2);
        waitFor(() -> unpaid.listView.getAdapter().getCount() > 0);
        assertEquals(2, unpaid.listView.getAdapter().getCount());
    }

    /** Clicks an order tab and returns the list of its fragment, the index-th added. */
    private static RefreshableView tab(MyOrderActivity orders, int tab, int index) throws InterruptedException {
        click(orders.findViewById(tab));
        ViewGroup fragments = orders.findViewById(R.id.fragment);
        waitFor(() -> fragments.getChildCount() > index);
        return fragments.getChildAt(index).findViewById(R.id.record_rv);
    }

    /** Clicks a view bound by xUtils' @Event, which drops a click within 300 ms of the last one. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    /** Registers a new user on the server and stores it as the logged-in user; returns its id. */
    private static int logIn() throws Exception {
        String phone = "137" + System.nanoTime() % 100000000;
        post("get_check_code", "phone", phone, "type", "1");
        post("register", "phone", phone, "code", SERVER.lastCheckCode(phone), "password", "123456", "rpassword", "123456");
        int userId = post("login", "phone", phone, "password", "123456").getJSONObject("data").getInt("user_id");
        SPUtils.putInt(Constant.USER_ID, userId);
        SPUtils.putBoolean(Constant.IS_LOGIN, true);
        return userId;
    }

    private static JSONObject post(String call, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/" + call).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
