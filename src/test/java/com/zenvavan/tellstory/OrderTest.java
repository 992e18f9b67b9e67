/*
 * Checks the orders screen for a new user with two server-side orders. The orders must appear
 * under the all and unpaid tabs and not under completed. The tests also cover recreation and
 * offline use. tab clicks a tab and finds that tab's list by its child index in the fragment
 * container. The all-orders fragment sits at 0, and other tabs follow in the order they are first
 * opened, so each index passed must match that order.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.MyOrderActivity;
import com.zenvavan.tellstory.fragment.AllOrderFragment;
import com.zenvavan.tellstory.view.RefreshableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderTest extends AppTest {

    @Test
    public void ordersListUsersOrdersUnderAllAndUnpaidNoneUnderCompleted() throws Exception {
        String userId = "" + logInNewUser();
        // Orders for stores 3 and 6 are created directly with post and never paid, so both should
        // show under all and unpaid.
        post("create_order", "user_id", userId, "store_id", "3");
        post("create_order", "user_id", userId, "store_id", "6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.my_rl));
        // The my tab's views appear only after the click, so the test waits for buy_order_ll to
        // exist.
        waitFor(() -> main.findViewById(R.id.buy_order_ll) != null);
        click(main.findViewById(R.id.buy_order_ll));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RefreshableView all = tab(orders, R.id.all_order_rl, 0);
        waitFor(() -> all.listView.getAdapter().getCount() > 0);
        // After the wait for any row, exactly two must be listed: these orders and no others.
        assertEquals(2, all.listView.getAdapter().getCount());
        refreshFailsWithoutNetwork(all);

        RefreshableView completed = tab(orders, R.id.complete_order_rl, 1);
        waitFor(() -> completed.getVisibility() == View.GONE);
        // An empty tab hides its list and shows no_data_ll, found through the list's parent.
        assertEquals(View.VISIBLE, ((View) completed.getParent()).findViewById(R.id.no_data_ll).getVisibility());

        RefreshableView unpaid = tab(orders, R.id.not_pay_order_rl, 2);
        waitFor(() -> unpaid.listView.getAdapter().getCount() > 0);
        assertEquals(2, unpaid.listView.getAdapter().getCount());
        refreshFailsWithoutNetwork(unpaid);

        // Opened offline, the completed tab's list stays up empty, and a pull that fails lets go.
        networkDown();
        // This screen is built after networkDown, so every load it starts fails.
        MyOrderActivity offline = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        refreshFailsWithoutNetwork(tab(offline, R.id.complete_order_rl, 1));
    }

    @Test
    public void turningTheScreenKeepsOneListATabAndShowsOnlyAllOrders() throws Exception {
        logInNewUser();
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        click(controller.get().findViewById(R.id.complete_order_rl));
        controller.recreate(); // as when the screen turns
        waitFor(() -> true);
        // Two fragments after recreation means they were restored, not added again; the all tab is
        // shown even though completed was picked before.
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
        assertTrue(shownFragment(controller.get()) instanceof AllOrderFragment);
        controller.destroy();
    }

    /** Clicks an order tab and returns the list of its fragment, the index-th added. */
    private static RefreshableView tab(MyOrderActivity orders, int tab, int index) throws InterruptedException {
        click(orders.findViewById(tab));
        ViewGroup fragments = orders.findViewById(R.id.fragment);
        // Fragments add their views to the container one by one, so the test waits until the
        // index-th child exists before reading it.
        waitFor(() -> fragments.getChildCount() > index);
        return fragments.getChildAt(index).findViewById(R.id.record_rv);
    }
}
