package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTest extends AppTest {

    @Test
    public void myTabShowsUserInfoAndTheAdOpensTheScreenOfItsType() {
        String phone = loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.my_rl);
        TextView nickname = main.findViewById(R.id.nickname_tv);
        waitFor(() -> nickname.getText().toString().equals("kid" + phone));
        View ad = main.findViewById(R.id.ad_iv);
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        click(main, R.id.ad_iv);
        Intent series = next(main);
        assertEquals(OtherSeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(3, series.getIntExtra("seriesId", 0));
    }

    @Test
    public void messagesListTheWelcomeAndMarkingThemReadHidesTheHomeBadge() {
        loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.message_num_tv);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        click(main, R.id.message_ll);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next(main)).setup().get();
        ListView list = ((RefreshableView) messages.findViewById(R.id.record_rv)).listView;
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("欢迎来到讲故事", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void feedbackIsSentFromSettings() {
        String phone = loggedInUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.submit_feedback_rl);
        SubmitFeedbackActivity feedback = Robolectric.buildActivity(SubmitFeedbackActivity.class, next(setting)).setup().get();
        ((TextView) feedback.findViewById(R.id.phone_et)).setText(phone);
        ((TextView) feedback.findViewById(R.id.content_et)).setText("故事很好听");
        click(feedback, R.id.submit_tv);
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenAboutAndCooperationAndLogoutRestartsAtQuickLogin() {
        loggedInUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.about_rl);
        assertEquals("关于我们", title(Robolectric.buildActivity(AboutActivity.class, next(setting)).setup().get()));
        click(setting, R.id.cooperation_rl);
        assertEquals("商务合作", title(Robolectric.buildActivity(CooperationActivity.class, next(setting)).setup().get()));
        click(setting, R.id.exit_tv);
        Intent restart = next(setting);
        assertEquals(QuicklyLoginActivity.class.getName(), restart.getComponent().getClassName());
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(SPUtils.getBoolean(Constant.IS_LOGIN, true));
        assertEquals(-1, SPUtils.getInt(Constant.USER_ID, 0));
        Robolectric.buildActivity(QuicklyLoginActivity.class, restart).setup();
    }

    /** Registers a user with a nickname on the server by plain HTTP and saves it as the app's login; returns its phone. */
    private static String loggedInUser() {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        post("get_check_code", "phone=" + phone + "&type=1");
        post("register", "phone=" + phone + "&code=" + SERVER.lastCheckCode(phone) + "&password=pw&rpassword=pw");
        Matcher id = Pattern.compile("\"user_id\":(\\d+)").matcher(post("login", "phone=" + phone + "&password=pw"));
        id.find();
        post("perfect_data", "user_id=" + id.group(1) + "&nickname=kid" + phone + "&age=5&birthday=2020-01-01");
        SPUtils.putInt(Constant.USER_ID, Integer.parseInt(id.group(1)));
        SPUtils.putBoolean(Constant.IS_LOGIN, true);
        return phone;
    }

    private static String post(String call, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/" + call).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Taps a view bound with xUtils' @Event, which drops a tap that comes within 300 ms of the one before. */
    private static void click(Activity screen, int id) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
