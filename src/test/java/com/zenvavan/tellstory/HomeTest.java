/*
 * Covers the main screen. The tests check home tab content loaded from the server, one fragment
 * per tab kept across recreation, the topic picture with no network, tab switching and the
 * two-press back exit. Content arrives asynchronously, so views are polled with waitFor before
 * assertions. Exit is caught by installing a SecurityManager whose checkExit throws, which turns
 * System.exit into an exception the test can assert on; it is removed in finally.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.SeriesActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.fragment.ClassFragment;
import com.zenvavan.tellstory.fragment.MyFragment;
import com.zenvavan.tellstory.fragment.RecentPlayFragment;
import com.zenvavan.tellstory.fragment.StoryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class HomeTest extends AppTest {

    @Test
    public void launcherShowsHomeTabWithServersContent() throws Exception {
        logInNewUser(); // a new user has one unread welcome message
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout recommend = activity.findViewById(R.id.recommend_content_ll);
        // Each home block comes from its own request and fills in at its own time, so each is
        // awaited separately.
        waitFor(() -> recommend.getChildCount() > 0);
        View banner = activity.findViewById(R.id.picture_rl);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        TextView subject = activity.findViewById(R.id.subject_name_tv);
        waitFor(() -> subject.getText().length() > 0);
        TextView badge = activity.findViewById(R.id.message_num_tv);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("勇敢的小动物", subject.getText().toString());
        // With this server's data the point container holds three children.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.point_container_ll)).getChildCount());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(pager.getChildCount() > 0);
        assertTrue(((LinearLayout) activity.findViewById(R.id.sleep_content_ll)).getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.story_tv).getVisibility());

        click(activity.findViewById(R.id.new_more_tv));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), more.getComponent().getClassName());
        // Each more link opens SeriesActivity with the seriesTag of its own block.
        assertEquals(Constant.RECOMMEND_SERIES, more.getStringExtra("seriesTag"));
        click(activity.findViewById(R.id.sleep_more_tv));
        assertEquals(Constant.SLEEP_SERIES, shadowOf(activity).getNextStartedActivity().getStringExtra("seriesTag"));
    }

    @Test
    public void turningTheScreenKeepsOneFragmentATabAndShowsOneTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.my_rl));
        controller.recreate(); // as when the screen turns
        waitFor(() -> true);
        // Two fragments after recreation means restored fragments were not added twice.
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
        // The screen comes back on the story tab, not on the my tab chosen before.
        assertTrue(shownFragment(controller.get()) instanceof StoryFragment);
        click(controller.get().findViewById(R.id.my_rl));
        assertTrue(shownFragment(controller.get()) instanceof MyFragment);
        // Clicking the my tab again reuses the restored MyFragment, so the count stays at 2.
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
        controller.destroy();
    }

    @Test
    public void topicPictureTappedWhenTheTopicFailedToLoadShowsTheErrorHint() {
        // The network is down before the screen is built, so the topic request fails.
        networkDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        click(main.findViewById(R.id.subject_picture_iv));
        assertEquals(main.getString(R.string.common_exception), ShadowToast.getTextOfLatestToast());
        // The tap shows only the error hint and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabsShowTheirFragmentsAndBackTwiceExits() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.class_rl, R.id.recent_play_rl, R.id.my_rl, R.id.story_rl};
        // This array runs parallel to tabs: clicking tabs[i] must show a fragment of shownTab[i].
        Class<?>[] shownTab = {ClassFragment.class, RecentPlayFragment.class, MyFragment.class, StoryFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity.findViewById(tabs[i]));
            int visible = 0;
            // Fragments of other tabs may stay added, but after each click exactly one may be
            // visible, and it must be of the expected class.
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible++;
                    assertTrue(shownTab[i].isInstance(f));
                }
            }
            assertEquals(1, visible);
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.common_exit_hint), ShadowToast.getTextOfLatestToast());
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit from ending the JVM and carries the status in
                // the message.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // This line is reached only if the second back press did not call exit.
            fail("a second back within 2 s must exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally stops it from affecting later tests, even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
    }
}
