package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.RecordActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.music.activity.PlayerActivity;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.view.RefreshableView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RecentPlayTest extends AppTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        ValueAnimator.setDurationScale(1f);
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    @Test
    public void playedAlbumShowsInRecentPlaysAndPlayRecord() throws Exception {
        ValueAnimator.setDurationScale(0f); // the player's turning cover would run the clock on
        int userId = new JSONObject(post("third_login", "token=recent" + System.nanoTime() + "&logintype=1"))
                .getJSONObject("data").getInt("user_id");
        SPUtils.putInt(Constant.USER_ID, userId);
        SPUtils.putBoolean(Constant.IS_LOGIN, true);

        StoryDetailActivity detail = start(StoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class).putExtra("storyId", 8));
        ListView episodes = detail.findViewById(R.id.list_view);
        waitFor(() -> episodes.getAdapter().getCount() > 0);
        episodes.performItemClick(null, 0, 0);
        start(PlayerActivity.class, shadowOf(detail).getNextStartedActivity());
        // The player's play record gets no answer on screen, so wait until the server holds it.
        waitFor(() -> post("recent_play", "user_id=" + userId + "&psize=10&page=1").contains("狐狸和葡萄"));

        MainActivity main = start(MainActivity.class, null);
        tap(main.findViewById(R.id.recent_play_rl));
        shadowOf(Looper.getMainLooper()).idle();
        assertFirstStory((RefreshableView) main.findViewById(R.id.record_rv), "狐狸和葡萄");

        tap(main.findViewById(R.id.my_rl));
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.record_rl));
        RecordActivity record = start(RecordActivity.class, shadowOf(main).getNextStartedActivity());
        assertFirstStory((RefreshableView) record.findViewById(R.id.record_rv), "狐狸和葡萄");
    }

    private void assertFirstStory(RefreshableView list, String title) {
        waitFor(() -> list.listView.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(title, ((StoryModel) list.listView.getAdapter().getItem(0)).getStore_title());
    }

    /** xUtils drops an @Event click that comes within 300 ms of the last one, as a double tap. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String post(String api, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/" + api).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
