/*
 * Plays an album's first episode as a newly logged-in user and waits until the server lists it
 * among that user's recent plays. It then checks that the home screen's recent-play tab and the
 * play record screen both show that album first, and that refreshing either list fails without
 * network.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.RecordActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.music.activity.PlayerActivity;
import com.zenvavan.tellstory.view.RefreshableView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecentPlayTest extends AppTest {

    @Test
    public void playedAlbumShowsInRecentPlaysAndPlayRecord() throws Exception {
        // The id is sent to the server as a string, so it is converted here.
        String userId = "" + logInNewUser();

        StoryDetailActivity detail = start(StoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class).putExtra("storyId", 8));
        ListView episodes = detail.findViewById(R.id.list_view);
        waitFor(() -> episodes.getAdapter().getCount() > 0);
        // Row 0 is tapped, and the player it starts is run, so that its play record reaches the
        // server.
        episodes.performItemClick(null, 0, 0);
        start(PlayerActivity.class, shadowOf(detail).getNextStartedActivity());
        // The player's play record gets no answer on screen, so wait until the server holds it.
        waitFor(() -> post("recent_play", "user_id", userId, "psize", "10", "page", "1").toString().contains("狐狸和葡萄"));

        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.recent_play_rl));
        // Lets the tab switch and its load finish before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFirstStory((RefreshableView) main.findViewById(R.id.record_rv), "狐狸和葡萄");
        refreshFailsWithoutNetwork(main.findViewById(R.id.record_rv));

        click(main.findViewById(R.id.my_rl));
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.record_rl));
        RecordActivity record = start(RecordActivity.class, shadowOf(main).getNextStartedActivity());
        assertFirstStory((RefreshableView) record.findViewById(R.id.record_rv), "狐狸和葡萄");
        refreshFailsWithoutNetwork(record.findViewById(R.id.record_rv));
    }

    private void assertFirstStory(RefreshableView list, String title) {
        // Waits for the rows, then checks that the list is shown and that its first story has the
        // expected title.
        waitFor(() -> list.listView.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(title, ((StoryModel) list.listView.getAdapter().getItem(0)).getStore_title());
    }
}
