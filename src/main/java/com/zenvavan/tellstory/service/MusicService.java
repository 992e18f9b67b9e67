/*
 * Plays audio URLs in a bound service through one static MediaPlayer and keeps caller-supplied
 * views in step with it. A client binds, gets the service from MyBinder.getService, then hands
 * over its views through setSeekBar, initMediaPlayer and play. Those calls must come before the
 * track-switching methods and playAndPause, which write to the stored icon view. Each track load
 * resets the player, sets the URL and prepares it asynchronously. The prepared listener registered
 * in initMediaPlayer then starts playback and fills in the seek bar maximum and the total-time
 * text.
 */
package com.zenvavan.tellstory.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvavan.tellstory.R;

import java.io.IOException;

public class MusicService extends Service {

    /**
     * Static, so every instance of the service and any other class share this player until
     * onDestroy replaces it.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    private SeekBar seekBar;
    private TextView totalTimeTv;
    private ImageView playAndPausIv;// 播放/暂停

    //获取Binder
    public final IBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Stores the play/pause icon view that the later calls update. It also registers the listener
     * that starts playback once asynchronous preparation finishes.
     */
    public void initMediaPlayer(final String audioUrl, ImageView playAndPausIv) {
        try {
            this.playAndPausIv = playAndPausIv;
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();// 开始播放
                    seekBar.setMax(mp.getDuration());
                    // The duration is in milliseconds: 185000 ms is shown as 03:05, and a track
                    // of 65 minutes as 65:00.
                    totalTimeTv.setText(String.format("%02d:%02d", mp.getDuration() / 60000, mp.getDuration() / 1000 % 60));
                }
            });
            mediaPlayer.setDataSource(audioUrl);
            // prepareAsync returns at once, so playback begins only inside onPrepared.
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true); // 循环播放
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides loading the URL, this stores the total-time view that onPrepared writes to.
     */
    public void play(String audioUrl, TextView totalTimeTv) {
        try {
            this.totalTimeTv = totalTimeTv;
            mediaPlayer.seekTo(0);
            // reset returns the player to the idle state, which setDataSource requires before it
            // accepts a new URL.
            mediaPlayer.reset();
            playAndPausIv.setImageResource(R.mipmap.pause_2);
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true); // 循环播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides on isPlaying alone and swaps the icon to match the new state.
     */
    public void playAndPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playAndPausIv.setImageResource(R.mipmap.play_3);
        } else {
            mediaPlayer.start();
            playAndPausIv.setImageResource(R.mipmap.pause_2);
        }
    }

    /**
     * Runs the same steps as play but leaves the stored time view unchanged.
     */
    public void playNext(String nextAudioUrl) {
        try {
            mediaPlayer.seekTo(0);
            mediaPlayer.reset();
            playAndPausIv.setImageResource(R.mipmap.pause_2);
            mediaPlayer.setDataSource(nextAudioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true); // 循环播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void lastNext(String lastAudioUrl) {
        try {
            mediaPlayer.seekTo(0);
            mediaPlayer.reset();
            playAndPausIv.setImageResource(R.mipmap.pause_2);
            mediaPlayer.setDataSource(lastAudioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setLooping(true); // 循环播放
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.stop();
        mediaPlayer.release();
        // A released player cannot be used again, so the next start of the service gets a new one.
        mediaPlayer = new MediaPlayer();
        super.onDestroy();
    }
}
