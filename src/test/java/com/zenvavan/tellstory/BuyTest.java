/*
 * Drives the purchase flow under Robolectric. An album's buy button on the story detail screen
 * yields the intent that opens the pay screen. A pay way is picked from its dialog, and each later
 * screen is built from the intent the one before it started. The static PaidWeChat and PaidAlipay
 * switches decide whether a payment succeeds; they are set per test and cleared after each. Each
 * test logs in a fresh user, so any order counts it reads back from the server start from zero.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.zenvavan.tellstory.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends AppTest {

    /**
     * Both switches go back to false after every test, so a test that turns payment on cannot hand
     * success to a later test that expects failure.
     */
    @After
    public void unpaid() {
        PaidWeChat.set(false);
        PaidAlipay.set(false);
    }

    @Test
    public void albumOrderStaysUnpaidAndEachPayWaySaysSo() throws Exception {
        // A fresh user has no orders, so the counts 1 and 2 below are exactly the orders this test
        // made.
        int userId = logInNewUser();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent()).setup().get();
        // Name and price are joined with a space so that one assertion checks both; ¥9.90 is album
        // 3's price as the detail screen shows it.
        assertEquals("丑小鸭 ¥9.90", text(pay, R.id.name_tv) + " " + text(pay, R.id.price_tv));

        choose(pay, R.id.weixin_pay_rl);
        // With PaidWeChat off, the answer built from the pay screen's started intent makes the
        // entry screen show the failure toast and finish at once.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, next(pay)).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The failed WeChat attempt still left one order on the server, and it is counted as
        // unpaid.
        assertEquals(1, unpaidOrders(userId));

        // Clearing toasts means the wait below can only end on the Alipay result, not on the toast
        // left by WeChat.
        ShadowToast.reset();
        choose(pay, R.id.zhifubao_pay_rl);
        // The Alipay answer arrives later, so the test polls for the toast instead of asserting
        // right away.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The second attempt adds a second unpaid order rather than reusing the first.
        assertEquals(2, unpaidOrders(userId));
        // A failed payment leaves the pay screen open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidAlipayOpensBoughtScreenWhoseFinishClosesPayAndPaidWeChatShowsIt() throws Exception {
        logInNewUser();
        PaidWeChat.set(true);
        PaidAlipay.set(true);
        // One intent feeds both pay screens, so both stand for the same album.
        Intent payIntent = payIntent();

        PayActivity weChatPay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        choose(weChatPay, R.id.weixin_pay_rl);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, next(weChatPay)).setup().get();
        // On success the entry screen shows the sum with a trailing 元, unlike the pay screen's
        // price, and stays open.
        assertEquals("丑小鸭 ¥9.90元", text(entry, R.id.name_tv) + " " + text(entry, R.id.sum_tv));
        assertFalse(entry.isFinishing());

        PayActivity alipayPay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        choose(alipayPay, R.id.zhifubao_pay_rl);
        Intent boughtIntent = next(alipayPay);
        // A paid Alipay order leads to BoughtActivity rather than to an entry screen.
        assertEquals(BoughtActivity.class.getName(), boughtIntent.getComponent().getClassName());
        BoughtActivity bought = Robolectric.buildActivity(BoughtActivity.class, boughtIntent).setup().get();
        assertEquals("丑小鸭 ¥9.90元", text(bought, R.id.name_tv) + " " + text(bought, R.id.sum_tv));

        // The screen checked is the earlier WeChat pay screen, not the Alipay one that started
        // BoughtActivity, so finishing reaches a pay screen it was not opened from.
        assertFalse(weChatPay.isFinishing());
        click(bought.findViewById(R.id.finish_tv));
        assertTrue(weChatPay.isFinishing());
    }

    @Test
    public void payScreensTwinShowsThePayAppsAnswerThatCarriesNoOrder() throws Exception {
        logInNewUser();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent()).setup().get();
        choose(pay, R.id.weixin_pay_rl);
        // setClass keeps the extras of the same answer but retargets it to the other package's
        // WXPayEntryActivity.
        Intent answer = next(pay).setClass(pay, net.sourceforge.gallarel.wxapi.WXPayEntryActivity.class);
        Activity twin = Robolectric.buildActivity(net.sourceforge.gallarel.wxapi.WXPayEntryActivity.class, answer).setup().get();
        // That class shows errcode_cancel for this answer and finishes.
        assertEquals(twin.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(twin.isFinishing());
    }

    @Test
    public void vipEntryListsServersCategoriesAndBuyingOneReachesPay() throws Exception {
        logInNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.my_rl));
        // The my tab loads user info asynchronously, and buy_vip_ll is clicked only once
        // user_info_ll is visible.
        waitFor(() -> main.findViewById(R.id.user_info_ll) != null
                && main.findViewById(R.id.user_info_ll).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.buy_vip_ll));
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, next(main)).setup().get();
        click(vip.findViewById(R.id.open_vip_tv));
        VipClassActivity classes = Robolectric.buildActivity(VipClassActivity.class, next(vip)).setup().get();
        ListView list = classes.findViewById(R.id.list_view);
        // The adapter is set only after the category request returns.
        waitFor(() -> list.getAdapter() != null);
        // The row count must match the vip_category array the server returns for vip_class,
        // fetched here directly.
        assertEquals(post("vip_class").getJSONObject("data").getJSONArray("vip_category").length(),
                list.getAdapter().getCount());

        // getView(1, null, list) inflates the second row on its own, so its buy button can be
        // clicked without laying out the list; this row is the one asserted below as 季度会员 at
        // ¥40.00.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.buy_tv).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(classes)).setup().get();
        // The pay screen fills in the price only after its own load, so the test waits for
        // non-empty text.
        waitFor(() -> text(pay, R.id.price_tv).length() > 0);
        assertEquals("季度会员 ¥40.00", text(pay, R.id.name_tv) + " " + text(pay, R.id.price_tv));
    }

    /** The intent that paid album 3's buy button on StoryDetailActivity starts. */
    private static Intent payIntent() throws InterruptedException {
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class,
                new Intent().putExtra("storyId", 3)).setup().get();
        ListView episodes = detail.findViewById(R.id.list_view);
        // The buy button and the episode rows both come from the detail load, so both must be
        // present before the click.
        waitFor(() -> detail.findViewById(R.id.buy_tv).getVisibility() == View.VISIBLE
                && episodes.getAdapter().getCount() > 0);
        click(detail.findViewById(R.id.buy_tv));
        return next(detail);
    }

    private static void choose(PayActivity pay, int payWay) throws InterruptedException {
        // Confirm opens the pay-way dialog, and the way is then clicked inside the latest dialog.
        click(pay.findViewById(R.id.confirm_tv));
        ShadowDialog.getLatestDialog().findViewById(payWay).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the total field of order_list from my_order for this user with type 3, asking for
     * the first page of ten.
     */
    private static int unpaidOrders(int userId) throws Exception {
        return post("my_order", "user_id", "" + userId, "type", "3", "psize", "10", "page", "1")
                .getJSONObject("data").getJSONObject("order_list").getInt("total");
    }
}
