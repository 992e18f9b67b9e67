/*
 * Tests the my tab, the messages screen, feedback and the settings screens against a server user
 * with a nickname. loggedInUser logs in a new user and sets the profile, so the nickname is known
 * to be "kid" plus the id. Screens opened by clicks are built from the intent the previous screen
 * started, via next.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.AboutActivity;
import com.zenvavan.tellstory.activity.CooperationActivity;
import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.MessageActivity;
import com.zenvavan.tellstory.activity.OtherSeriesActivity;
import com.zenvavan.tellstory.activity.QuicklyLoginActivity;
import com.zenvavan.tellstory.activity.SettingActivity;
import com.zenvavan.tellstory.activity.SubmitFeedbackActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.view.RefreshableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyTest extends AppTest {

    @Test
    public void myTabShowsUserInfoAndTheAdOpensTheScreenOfItsType() throws Exception {
        String phone = loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.my_rl));
        TextView nickname = main.findViewById(R.id.nickname_tv);
        // The nickname comes from the perfect_data call in loggedInUser, so it is "kid" followed
        // by the user id.
        waitFor(() -> nickname.getText().toString().equals("kid" + phone));
        View ad = main.findViewById(R.id.ad_iv);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.ad_iv));
        Intent series = next(main);
        assertEquals(OtherSeriesActivity.class.getName(), series.getComponent().getClassName());
        // With this server's data the ad opens OtherSeriesActivity with seriesId 3.
        assertEquals(3, series.getIntExtra("seriesId", 0));
    }

    @Test
    public void messagesListTheWelcomeAndMarkingThemReadHidesTheHomeBadge() throws Exception {
        loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.message_num_tv);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // A new user starts with one unread message.
        assertEquals("1", badge.getText().toString());
        click(main.findViewById(R.id.message_ll));
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next(main)).setup().get();
        // The rows live in the RefreshableView's listView field, not in record_rv itself.
        ListView list = ((RefreshableView) messages.findViewById(R.id.record_rv)).listView;
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("欢迎来到讲故事", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        // After the message list loads, the badge on the main screen, still alive, is polled until
        // it hides.
        waitFor(() -> badge.getVisibility() == View.GONE);
        refreshFailsWithoutNetwork(messages.findViewById(R.id.record_rv));
    }

    @Test
    public void feedbackIsSentFromSettings() throws Exception {
        String phone = loggedInUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.submit_feedback_rl));
        SubmitFeedbackActivity feedback = Robolectric.buildActivity(SubmitFeedbackActivity.class, next(setting)).setup().get();
        ((TextView) feedback.findViewById(R.id.phone_et)).setText(phone);
        ((TextView) feedback.findViewById(R.id.content_et)).setText("故事很好听");
        click(feedback.findViewById(R.id.submit_tv));
        // The screen finishes after the server answers, and only then is the thanks toast checked.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenAboutAndCooperationAndLogoutRestartsAtQuickLogin() throws Exception {
        loggedInUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.about_rl));
        assertEquals("关于我们", title(Robolectric.buildActivity(AboutActivity.class, next(setting)).setup().get()));
        click(setting.findViewById(R.id.cooperation_rl));
        assertEquals("商务合作", title(Robolectric.buildActivity(CooperationActivity.class, next(setting)).setup().get()));
        click(setting.findViewById(R.id.exit_tv));
        Intent restart = next(setting);
        assertEquals(QuicklyLoginActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the restart intent, so logout leaves no earlier
        // screens in the task.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The defaults true and 0 differ from the expected values, so these asserts prove logout
        // wrote false and -1.
        assertFalse(SPUtils.getBoolean(Constant.IS_LOGIN, true));
        assertEquals(-1, SPUtils.getInt(Constant.USER_ID, 0));
        // Building the login screen from the restart intent checks that it sets up without error.
        Robolectric.buildActivity(QuicklyLoginActivity.class, restart).setup();
    }

    /** A logged-in user with a nickname on the server; returns its id. */
    private static String loggedInUser() throws Exception {
        String userId = "" + logInNewUser();
        // perfect_data sets the nickname, age and birthday for this user; its reply is not used.
        post("perfect_data", "user_id", userId, "nickname", "kid" + userId, "age", "5", "birthday", "2020-01-01");
        return userId;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
    }
}
