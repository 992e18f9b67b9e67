package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PaidAlipay;
import com.tencent.mm.opensdk.openapi.PaidWeChat;
import com.zenvavan.tellstory.activity.BoughtActivity;
import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.PayActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.activity.VipActivity;
import com.zenvavan.tellstory.activity.VipClassActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class BuyTest extends AppTest {

    @After
    public void unpaid() {
        PaidWeChat.set(false);
        PaidAlipay.set(false);
    }

    @Test
    public void albumOrderStaysUnpaidAndEachPayWaySaysSo() throws Exception {
        int userId = logIn();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent()).setup().get();
        assertEquals("丑小鸭 ¥9.90", text(pay, R.id.name_tv) + " " + text(pay, R.id.price_tv));

        choose(pay, R.id.weixin_pay_rl);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, next(pay)).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals(1, unpaidOrders(userId));

        ShadowToast.reset();
        choose(pay, R.id.zhifubao_pay_rl);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, unpaidOrders(userId));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidAlipayOpensBoughtScreenWhoseFinishClosesPayAndPaidWeChatShowsIt() throws Exception {
        logIn();
        PaidWeChat.set(true);
        PaidAlipay.set(true);
        Intent payIntent = payIntent();

        PayActivity weChatPay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        choose(weChatPay, R.id.weixin_pay_rl);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, next(weChatPay)).setup().get();
        assertEquals("丑小鸭 ¥9.90元", text(entry, R.id.name_tv) + " " + text(entry, R.id.sum_tv));
        assertFalse(entry.isFinishing());

        PayActivity alipayPay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        choose(alipayPay, R.id.zhifubao_pay_rl);
        Intent boughtIntent = next(alipayPay);
        assertEquals(BoughtActivity.class.getName(), boughtIntent.getComponent().getClassName());
        BoughtActivity bought = Robolectric.buildActivity(BoughtActivity.class, boughtIntent).setup().get();
        assertEquals("丑小鸭 ¥9.90元", text(bought, R.id.name_tv) + " " + text(bought, R.id.sum_tv));

        assertFalse(weChatPay.isFinishing());
        click(bought.findViewById(R.id.finish_tv));
        assertTrue(weChatPay.isFinishing());
    }

    @Test
    public void vipEntryListsServersCategoriesAndBuyingOneReachesPay() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.my_rl));
        waitFor(() -> main.findViewById(R.id.user_info_ll) != null
                && main.findViewById(R.id.user_info_ll).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.buy_vip_ll));
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, next(main)).setup().get();
        click(vip.findViewById(R.id.open_vip_tv));
        VipClassActivity classes = Robolectric.buildActivity(VipClassActivity.class, next(vip)).setup().get();
        ListView list = classes.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(post("vip_class").getJSONObject("data").getJSONArray("vip_category").length(),
                list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.buy_tv).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(classes)).setup().get();
        waitFor(() -> text(pay, R.id.price_tv).length() > 0);
        assertEquals("季度会员 ¥40.00", text(pay, R.id.name_tv) + " " + text(pay, R.id.price_tv));
    }

    /** The intent that paid album 3's buy button on StoryDetailActivity starts. */
    private static Intent payIntent() throws InterruptedException {
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent().putExtra("storyId", 3)).setup().get();
        ListView episodes = detail.findViewById(R.id.list_view);
        waitFor(() -> detail.findViewById(R.id.buy_tv).getVisibility() == View.VISIBLE
                && episodes.getAdapter().getCount() > 0);
        click(detail.findViewById(R.id.buy_tv));
        return next(detail);
    }

    /** Clicks a view bound by xUtils' @Event, which drops a click within 300 ms of the last one. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    private static void choose(PayActivity pay, int payWay) throws InterruptedException {
        click(pay.findViewById(R.id.confirm_tv));
        ShadowDialog.getLatestDialog().findViewById(payWay).performClick();
    }

    private static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int unpaidOrders(int userId) throws Exception {
        return post("my_order", "user_id", "" + userId, "type", "3", "psize", "10", "page", "1")
                .getJSONObject("data").getJSONObject("order_list").getInt("total");
    }

    /** Registers a new user on the server and stores it as the logged-in user; returns its id. */
    private static int logIn() throws Exception {
        String phone = "139" + System.nanoTime() % 100000000;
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
