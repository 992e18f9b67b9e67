/*
 * Checks the story detail screen against server data. The test opens a free album from home, plays
 * an episode, collects and praises the album, buys a paid album and opens a missing story. Each
 * screen is built from an intent, and detail waits until the episode list reaches the expected
 * count before any view is read. Collect and praise states are read from view tags. A second
 * screen built from the same intent shows those states came back from the server.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.PayActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.music.activity.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DetailTest extends AppTest {

    /** The detail screen once its episodes are listed. */
    private static StoryDetailActivity detail(Intent intent, int episodes) {
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.list_view);
        // The wait ends only when the count equals episodes exactly, so a list still growing or of
        // the wrong size does not pass.
        waitFor(() -> list.getAdapter().getCount() == episodes);
        return detail;
    }

    private static String text(StoryDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsAlbumPlaysEpisodesCollectsPraisesAndBuys() throws Exception {
        logInNewUser();
        MainActivity main = BrowseTest.home();
        // all_ll in the recommended block opens album 1, as the storyDetailModel id asserted below
        // shows; it has two episodes.
        click(main.findViewById(R.id.recommend_content_ll).findViewById(R.id.all_ll));
        Intent open = shadowOf(main).getNextStartedActivity();
        StoryDetailActivity detail = detail(open, 2);
        assertEquals("小红帽", text(detail, R.id.name_tv));
        assertEquals("作者：格林兄弟", text(detail, R.id.author_tv));
        assertEquals("共2集", text(detail, R.id.episode_number_tv));
        // A GONE buy button means this album needs no purchase.
        assertEquals(View.GONE, detail.findViewById(R.id.buy_tv).getVisibility());

        ListView list = detail.findViewById(R.id.list_view);
        // Clicks position 1, the second episode; the player gets that position together with the
        // whole episode list.
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle extras = play.getExtras();
        assertEquals(0, extras.getInt("tag"));
        assertEquals(1, extras.getInt("position"));
        List<?> episodes = (List<?>) extras.getSerializable("episodeModels");
        assertEquals("小红帽（下）", ((EpisodeModel) episodes.get(1)).getTitle());
        // isPlaying is the string "0", not a number, on the episode handed to the player.
        assertEquals("0", ((EpisodeModel) episodes.get(1)).getIsPlaying());
        assertEquals(1, ((StoryDetailModel) extras.getSerializable("storyDetailModel")).getId());

        View collection = detail.findViewById(R.id.collection_rl);
        View praise = detail.findViewById(R.id.admiration_rl);
        click(collection);
        // Tags change after server replies, so each one is awaited; 1 marks the action as done.
        waitFor(() -> Integer.valueOf(1).equals(collection.getTag()));
        click(praise);
        waitFor(() -> Integer.valueOf(1).equals(praise.getTag()));
        // A new screen from the same intent reloads from the server, so tags of 1 there show the
        // states were saved.
        StoryDetailActivity again = detail(open, 2);
        assertEquals(1, again.findViewById(R.id.collection_rl).getTag());
        assertEquals(1, again.findViewById(R.id.admiration_rl).getTag());

        StoryDetailActivity paid = detail(new Intent().putExtra("storyId", 3), 4);
        assertEquals("¥9.90", text(paid, R.id.price_tv));
        click(paid.findViewById(R.id.buy_tv));
        Intent buy = shadowOf(paid).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), buy.getComponent().getClassName());
        // The defaults -1 and 0 differ from the expected values, so these asserts also prove the
        // extras were put.
        assertEquals(0, buy.getIntExtra("isVipPay", -1));
        assertEquals(4, buy.getIntExtra("episodeNumber", 0));
        assertEquals("丑小鸭", ((StoryDetailModel) buy.getSerializableExtra("storyDetailModel")).getStore_title());

        // A story the server no longer has: its message shows and the loading dialog goes.
        start(StoryDetailActivity.class, new Intent().putExtra("storyId", 999));
        waitFor(() -> "该故事不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
