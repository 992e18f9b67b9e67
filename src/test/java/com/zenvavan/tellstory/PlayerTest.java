/*
 * Drives the audio player screen through Robolectric: each test opens a player from an album's
 * detail screen, then checks track switching, loop mode, collecting, the lock question and the
 * sleep timer. Robolectric only queues started service intents, and they reach AudioPlayService
 * when drive() hands them over, so a step that should change playback is followed by drive().
 * openPlayer fills the episodes list in list order, and assertPlaying compares the player's title
 * and data source against it.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.activity.TimeActivity;
import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.music.activity.PlayerActivity;
import com.zenvavan.tellstory.music.service.AudioPlayService;
import com.zenvavan.tellstory.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppTest {

    /**
     * Built on the first intent drive() delivers and reused for every later one; null until then.
     */
    private ServiceController<AudioPlayService> service;
    /**
     * Episodes of the opened album in list order, so an index here matches a play-list row and the
     * positions assertPlaying takes.
     */
    private final List<EpisodeModel> episodes = new ArrayList<>();

    @After
    public void tearDown() {
        // Cancels the sleep timer through a static call whichever test ran; the service is
        // destroyed only if drive() ever built one.
        TimeActivity.cancelTimer();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void episodeFromDetailPlaysAndPlayerControlsWork() throws Exception {
        logInNewUser();
        PlayerActivity player = openPlayer(2);
        // Nothing plays until drive() hands the player's start intent to the service.
        drive();
        assertEquals("月亮船起航", text(player, R.id.name_tv));
        // The total is formatted from the duration openPlayer registered for this episode, not
        // from a real file.
        assertEquals("00:02", text(player, R.id.total_time_tv));
        // Advancing the main looper's clock by 1.5 s moves the fake playback and the progress
        // updates together, so the shown position reads one whole second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", text(player, R.id.playing_time_tv));

        click(player.findViewById(R.id.play_next_iv));
        drive();
        assertPlaying(player, 1);
        click(player.findViewById(R.id.play_last_iv));
        drive();
        assertPlaying(player, 0);
        click(player.findViewById(R.id.play_list_iv));
        // The play list opens as a dialog; clicking row 2 should load episodes.get(2).
        ListView playList = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        playList.performItemClick(null, 2, 2);
        drive();
        assertPlaying(player, 2);

        // 单曲循环: at the track's end the same episode is played again.
        click(player.findViewById(R.id.loop_iv));
        // Loop mode is stored as an int with 1 as the default, and one tap moves it to 2.
        assertEquals(2, SPUtils.getInt("loop", 1));
        // Idling 2.5 s runs past the end of the track, and its completion makes the player ask the
        // service to play the same path again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // peek leaves the intent queued, so the drive() below still delivers it.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("play", again.getStringExtra("action"));
        assertEquals(episodes.get(2).getVideo_url(), again.getStringExtra("path"));
        drive();

        click(player.findViewById(R.id.collection_rl));
        // The tag turns to 1 only after the server answers, so the test polls instead of checking
        // at once.
        waitFor(() -> Integer.valueOf(1).equals(player.findViewById(R.id.collection_rl).getTag()));

        // Back, then the home mini player reopens the player on the saved episode.
        click(player.findViewById(R.id.back_iv));
        MainActivity main = start(MainActivity.class, null);
        click(main.findViewById(R.id.play_rl));
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(1, reopen.getExtras().getInt("tag"));
        PlayerActivity reopened = start(PlayerActivity.class, reopen);
        // Half a second of idling lets the reopened player load its episode before the title is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("晚安，月亮", text(reopened, R.id.name_tv));
    }

    @Test
    public void lockQuestionUnlocksOnlyOnTheRightAnswer() throws Exception {
        PlayerActivity player = openPlayer(1);
        click(player.findViewById(R.id.lock_iv));
        assertFalse(player.findViewById(R.id.play_next_iv).isClickable());
        click(player.findViewById(R.id.lock_iv));
        // The loading dialog shows first; the question dialog follows the server's reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.question_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Keeps only digits and 加 and splits on 加: a question like 3加4等于? gives [3, 4] and an
        // answer of 7, so the question must hold exactly two numbers and no other digits.
        String[] terms = ((TextView) dialog.findViewById(R.id.question_tv)).getText().toString()
                .replaceAll("[^0-9加]", "").split("加");
        int answer = Integer.parseInt(terms[0]) + Integer.parseInt(terms[1]);
        EditText answerEt = dialog.findViewById(R.id.answer_et);

        // answer + 1 can never be right, so the controls must stay locked.
        answerEt.setText(String.valueOf(answer + 1));
        click(dialog.findViewById(R.id.submit_tv));
        assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
        assertFalse(player.findViewById(R.id.play_next_iv).isClickable());

        answerEt.setText(String.valueOf(answer));
        click(dialog.findViewById(R.id.submit_tv));
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        assertTrue(player.findViewById(R.id.play_next_iv).isClickable());
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItEnds() throws Exception {
        PlayerActivity player = openPlayer(5);
        click(player.findViewById(R.id.time_iv));
        TimeActivity time = start(TimeActivity.class, shadowOf(player).getNextStartedActivity());
        // Before the service has started the episode there is nothing to time.
        click(time.findViewById(R.id.ten_minutes_rl));
        // drive() has not run yet, so the service has not started the episode.
        assertEquals(time.getString(R.string.ta_not_play_hint), ShadowToast.getTextOfLatestToast());

        drive();
        // mMediaPlayer is a static field of the service, read after drive() has started playback.
        assertTrue(AudioPlayService.mMediaPlayer.isPlaying());
        // A custom time of 00:00 ends on the timer's first tick.
        click(time.findViewById(R.id.custom_rl));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView hint = time.findViewById(R.id.hint_tv);
        waitFor(() -> hint.getText().toString().startsWith("计时结束"));
        // Hands the service whatever the timer's end sent before playback is checked.
        drive();
        assertFalse(AudioPlayService.mMediaPlayer.isPlaying());

        // A timer that ends while playback is already paused leaves it paused.
        click(player.findViewById(R.id.play_and_pause_iv));
        drive();
        click(time.findViewById(R.id.custom_rl));
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        click(player.findViewById(R.id.play_and_pause_iv));
        drive();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> hint.getText().toString().startsWith("计时结束"));
        drive();
        assertFalse(AudioPlayService.mMediaPlayer.isPlaying());
    }

    /** From a free album's detail, taps the first episode and starts the player it opens. */
    private PlayerActivity openPlayer(int storyId) {
        // The detail screen's episodes arrive from the server, hence the wait for a non-empty
        // adapter.
        StoryDetailActivity detail = start(StoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class).putExtra("storyId", storyId));
        ListView list = detail.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EpisodeModel episode = (EpisodeModel) list.getAdapter().getItem(i);
            episodes.add(episode);
            // ShadowMediaPlayer needs a MediaInfo for a data source before that source can be set;
            // the episode's time becomes the duration, and preparation takes 0 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getVideo_url()),
                    new ShadowMediaPlayer.MediaInfo(episode.getTime(), 0));
        }
        list.performItemClick(null, 0, 0);
        // The player is started from the intent the detail screen fired for row 0.
        return start(PlayerActivity.class, shadowOf(detail).getNextStartedActivity());
    }

    /** Hands every started service intent to the one AudioPlayService, as the system would. */
    private void drive() {
        Intent intent;
        // Consumes the queue, so each intent is delivered once: the first one builds and creates
        // the service, and later ones go to onStartCommand on that same instance.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
            } else {
                service.get().onStartCommand(intent, 0, 1);
            }
        }
        // Runs the work the service posted to the main looper, so its effects are visible once
        // drive() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(PlayerActivity player, int position) {
        assertEquals(episodes.get(position).getTitle(), text(player, R.id.name_tv));
        // Compares against the static player's current data source, which proves what is loaded
        // and not just the title shown.
        assertEquals(DataSource.toDataSource(episodes.get(position).getVideo_url()),
                shadowOf(AudioPlayService.mMediaPlayer).getDataSource());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
