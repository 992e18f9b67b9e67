package com.zenvavan.tellstory.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvavan.tellstory.utils.SPUtils;

import java.util.ArrayList;

/**
 * 音频播放服务: plays the one episode PlayerActivity sends and reports progress and events to it
 * through local broadcasts.
 */
public class AudioPlayService extends Service {

    /**
     * Null until the first "play"; MainActivity and TimeActivity read it.
     */
    public static MediaPlayer mMediaPlayer;

    // 可视化柱数
    private static final int VISUALIZER_SIZE = 32;

    private Handler handler = new Handler(Looper.getMainLooper());

    // seekTo is only allowed once the track is prepared
    private boolean isPrepared = false;
    private boolean playNow = false;
    // 准备完成后跳转的位置
    private int seekPos = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getStringExtra("action");
        if (action != null) {
            switch (action) {
                case "play":
                    play(intent.getStringExtra("path"), intent.getIntExtra("current", 0), intent.getBooleanExtra("playNow", true));
                    break;
                case "seek":
                    seek(intent.getIntExtra("seekPos", 0));
                    break;
                case "pause":
                    pause();
                    break;
                case "replay":
                    replay();
                    break;
                case "list_shuffle":
                case "loop_way":
                    // The service plays one episode at a time, and at its end follows SPUtils "loop",
                    // so these leave nothing to do.
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 播放
     */
    private void play(String path, int current, boolean playNow) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(preparedListener);
            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setOnErrorListener(errorListener);
        }
        handler.removeCallbacks(progressRunnable);
        isPrepared = false;
        this.playNow = playNow;
        seekPos = current;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转进度
     */
    private void seek(int pos) {
        // PlayerActivity sends a seek right after every play, before the track is prepared;
        // onPrepared applies it then.
        if (isPrepared) {
            mMediaPlayer.seekTo(pos);
        } else {
            seekPos = pos;
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        if (isPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // A pause during preparation keeps the track from starting.
        playNow = false;
        // PlayerActivity keeps its buttons disabled until this event arrives.
        sendEvent("pause_event");
    }

    /**
     * 继续播放
     */
    private void replay() {
        if (isPrepared) {
            // After a track's end the updates have stopped, so they are started again.
            mMediaPlayer.start();
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        } else {
            playNow = true;
        }
        sendEvent("replay_event");
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            isPrepared = true;
            mp.seekTo(seekPos);
            if (playNow) {
                mp.start();
            }
            // Progress is sent while paused too, since PlayerActivity shows the title and times only
            // from these updates.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            Intent intent = new Intent("AUDIO_PLAYER_EVENT");
            intent.putExtra("event", "play_event");
            intent.putExtra("playNow", playNow);
            LocalBroadcastManager.getInstance(AudioPlayService.this).sendBroadcast(intent);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            handler.removeCallbacks(progressRunnable);
            // 1 顺序播放: PlayerActivity moves to the next episode; 2 单曲循环: it plays this one again.
            if (SPUtils.getInt("loop", 1) == 2) {
                sendEvent("current_event");
            } else {
                sendEvent("next_event");
            }
        }
    };

    /**
     * Returning true keeps a failed track from being reported as completed, which would move on
     * to the next episode.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            isPrepared = false;
            handler.removeCallbacks(progressRunnable);
            return true;
        }
    };

    /**
     * Sends the progress every 500 ms while a track is prepared, and visualizer bars while it plays.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = mMediaPlayer.getDuration();
            int current = mMediaPlayer.getCurrentPosition();
            Intent intent = new Intent("AUDIO_PLAYER_PLAYING");
            intent.putExtra("duration", duration);
            intent.putExtra("current", current);
            LocalBroadcastManager.getInstance(AudioPlayService.this).sendBroadcast(intent);
            if (mMediaPlayer.isPlaying()) {
                // The bars are derived from the position, so no RECORD_AUDIO permission is needed.
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < VISUALIZER_SIZE; i++) {
                    list.add((int) (64 + 63 * Math.sin(current / 200.0 + i)));
                }
                Intent visualizerIntent = new Intent("AUDIO_PLAYER_VISUALIZER");
                visualizerIntent.putIntegerArrayListExtra("visualizer_list", list);
                visualizerIntent.putExtra("visualizer_sample", VISUALIZER_SIZE);
                LocalBroadcastManager.getInstance(AudioPlayService.this).sendBroadcast(visualizerIntent);
            }
            handler.postDelayed(this, 500);
        }
    };

    private void sendEvent(String event) {
        Intent intent = new Intent("AUDIO_PLAYER_EVENT");
        intent.putExtra("event", event);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
