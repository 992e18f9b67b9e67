/*
 * A player screen that steers AudioPlayService by sending it startService intents whose "action"
 * extra is play, seek, pause, replay, loop_way or list_shuffle, and that redraws itself from three
 * local broadcasts. AUDIO_PLAYER_PLAYING bundles feed updateUI for progress and time,
 * AUDIO_PLAYER_VISUALIZER samples go to the visualizer, and AUDIO_PLAYER_EVENT messages flip the
 * play/pause icon or step through the episode list. onCreate takes the story and its episodes
 * either from intent extras (tag 0) or from the JSON that saveInfo writes to the "playInfo"
 * preferences when the user leaves. The static playPosition and lastStoryId keep their values
 * across instances. A screen lock disables the controls until a question fetched through
 * PlayPresenter is answered, and TimeEvent posts on EventBus switch the timer icon and can pause
 * playback.
 */
package com.zenvavan.tellstory.music.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.andremion.music.MusicCoverView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.BaseActivity;
import com.zenvavan.tellstory.activity.TimeActivity;
import com.zenvavan.tellstory.adapter.PlayListAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.event.TimeEvent;
import com.zenvavan.tellstory.iview.PlayIView;
import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.model.QuestionModel;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.music.service.AudioPlayService;
import com.zenvavan.tellstory.music.view.VisualizerView;
import com.zenvavan.tellstory.presenter.PlayPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 播放界面
 */
public class PlayerActivity extends BaseActivity implements PlayIView{

    private Context context;
    /**
     * Static, so it keeps its value across instances of this screen; onCreate sets it to true only
     * when the opened story's id differs from lastStoryId.
     */
    public static boolean isUpdatePic;
    /**
     * -1 means no episode has been chosen since the process started; the restore branch of
     * onCreate checks for it to decide whether a saved episode must be started again.
     */
    public static int playPosition = -1;
    public static int lastStoryId = -1;
    /**
     * Guards onDrag and the UI updates made from the seek bar listener and the broadcast
     * receivers.
     */
    private Object mLock = new Object();
    private SeekBar mSeekBar;
    /**
     * True while the finger is on the seek bar; updateUI then leaves the bar and the current-time
     * label alone so the thumb is not pulled back mid-drag.
     */
    private boolean onDrag = false;
    /**
     * Decides whether pauseMusic asks the service to pause or to replay; play, pause and replay
     * events keep it in step with the service.
     */
    private boolean mIsPlay = false;
    private EpisodeModel episodeModel;

    @ViewInject(R.id.back_iv)
    private ImageView backIv;

    @ViewInject(R.id.collection_iv)
    private ImageView collectionIv;

    @ViewInject(R.id.lock_iv)
    private ImageView lockIv;

    @ViewInject(R.id.loop_iv)
    private ImageView loopIv;


    @ViewInject(R.id.collection_rl)
    private RelativeLayout collectionRl;

    // 当前播放
    private TextView mCurrentTextView;
    // 总时长
    private TextView mDurationTextView;
    // 曲名
    private TextView mTitleTextView;


    @ViewInject(R.id.play_and_pause_iv)
    private ImageView playAndPauseIv;

    @ViewInject(R.id.playing_time_tv)
    private TextView playingTimeTv;

    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;

    @ViewInject(R.id.time_iv)
    private ImageView timeIv;

    @ViewInject(R.id.total_time_tv)
    private TextView totalTimeTv;

    @ViewInject(R.id.name_tv)
    private TextView nameTv;

    @ViewInject(R.id.play_list_iv)
    private ImageView playListIv;

    @ViewInject(R.id.play_last_iv)
    private ImageView playLastIv;

    @ViewInject(R.id.play_next_iv)
    private ImageView playNextIv;

    @ViewInject(R.id.picture_iv)
    private ImageView pictureIv;


    private ImageView mPreviousButton;
    // 下一首
    private ImageView mNextButton;
    // 播放和暂停
    private ImageView mPauseButton;
    private ImageView mReturnButton;

    private TextView tvClick;

    // 接收歌曲播放状态的广播
    private BroadcastReceiver mPlayingReceiver;

    /**
     * Time of the last visualizer sample passed on, used to drop samples that arrive too close
     * together.
     */
    private long mStartTime;
    // 音频可视化
    private VisualizerView mVisualizerView;
    private BroadcastReceiver mVisualizerReceiver;
    private BroadcastReceiver mPlayEventReceiver;

    // 唱片
    private MusicCoverView mAlbumImageView;
    // 标题
    private String mTitle;
    private String mArtist;
    // 路径
    private String mPath;
    // 时长
    private int mDuration;

    // 随机、顺序
    private boolean mIsShuffle;
    // 列表0（默认）、单曲1、不循环2
    private int mLoopWay;

    // 唱片、歌词
    private boolean mIsAlbum;
    /**
     * Makes the pre-draw listener load the cover image only on the first draw pass.
     */
    private boolean mIsLoadAlbum = false;

    private ArrayList<EpisodeModel> episodeModels;
    private StoryDetailModel storyDetailModel;
    private String storyPictureUrl;
    private SharedPreferences sharedPreferences;
    private Dialog playListDialog;
    /**
     * SPUtils returns -1 here when no user id is stored.
     */
    private int userId;
    private PlayPresenter playPresenter;
    private Dialog bottomDialog;
    private EditText answerEt;
    private QuestionModel questionModel;
    /**
     * 0 while the controls are usable, 1 while the screen lock is on.
     */
    private int isLock = 0;
    /**
     * Loop icon state: 1 is sequential play and 2 is single-episode loop, stored under the "loop"
     * key so the choice outlives the screen.
     */
    private int mLoop;
    private int currentStoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        x.view().inject(this);
        context = this;
        EventBus.getDefault().register(this);
        playPresenter = new PlayPresenter(context,this);
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        sharedPreferences = getSharedPreferences("playInfo", Context.MODE_PRIVATE);
        // Tag 0 means the caller passed the story and episode list as extras; any other value
        // rebuilds them from the JSON that saveInfo stored.
        int tag = getIntent().getExtras().getInt("tag", 0);
        if (tag == 0) {
            storyDetailModel = (StoryDetailModel) getIntent().getExtras().getSerializable("storyDetailModel");
            episodeModels = (ArrayList<EpisodeModel>) getIntent().getExtras().getSerializable("episodeModels");
            playPosition = getIntent().getExtras().getInt("position", 0);
            playPresenter.addPlayRecord(userId,storyDetailModel.getId());
            episodeModel = episodeModels.get(playPosition);
            currentStoryId = storyDetailModel.getId();
            // Example: opening story 5 after story 3 sets isUpdatePic to true, and opening story 5
            // again right after sets it to false.
            if(lastStoryId!=currentStoryId){
                isUpdatePic = true ;
            }else{
                isUpdatePic = false;
            }
            lastStoryId = currentStoryId;
        } else {
            String episodeModelsStr = sharedPreferences.getString("episodeModelsStr", "");
            String storyDetailModelStr = sharedPreferences.getString("storyDetailModelStr", "");
            String episodeModelStr = sharedPreferences.getString("episodeModelStr", "");
            Gson gson =new Gson();
            storyDetailModel = gson.fromJson(storyDetailModelStr,StoryDetailModel.class);
            episodeModel = gson.fromJson(episodeModelStr,EpisodeModel.class);
            episodeModels = gson.fromJson(episodeModelsStr,new TypeToken<List<EpisodeModel>>() {
            }.getType());
            // The check runs before playPosition is read back from preferences. -1 means a fresh
            // process, so the episode that saveInfo marked "1" is reset to "0" and started again
            // below.
            if (PlayerActivity.playPosition == -1) {
                episodeModel.setIsPlaying("0");
            }
            playPosition = sharedPreferences.getInt("playPosition", 0);
        }
        storyPictureUrl = storyDetailModel.getStore_img();
        // "0" means the service must be told to start this episode. saveInfo marks the current
        // episode "1", so reopening the player during playback in the same process does not
        // restart the audio. seekMusic(0) then moves playback to the start.
        if (episodeModel.getIsPlaying().equals("0")) {
            Intent intent = getAudioIntent(episodeModel);
            intent.putExtra("action", "play");
            intent.putExtra("playNow", true);
            intent.setClass(this, AudioPlayService.class);
            startService(intent);
            seekMusic(0);
        }


        // The collection state is kept as an Integer tag on collectionRl. getEvent reads it back
        // and collectionSucesss flips it after a successful request.
        String isCollection = storyDetailModel.getIs_collection();
        if (isCollection.equals("0")) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal_1).asBitmap().centerCrop().into(collectionIv);
            collectionRl.setTag(Integer.valueOf(isCollection));
        } else if (isCollection.equals("1")) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select_1).asBitmap().centerCrop().into(collectionIv);
            collectionRl.setTag(Integer.valueOf(isCollection));
        }
        // Any stored value other than 1 is written back as 2, so later reads only ever see 1 or 2.
        mLoop = SPUtils.getInt("loop", 1);
        if (mLoop == 1) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.loop).asBitmap().centerCrop().into(loopIv);
            SPUtils.putInt("loop",1);
        } else {
            Glide.with(context.getApplicationContext()).load(R.mipmap.loop_1).asBitmap().centerCrop().into(loopIv);
            SPUtils.putInt("loop",2);
        }
        // 随机、顺序
        mIsShuffle = getIntent().getBooleanExtra("list_is_order", false);
        // 列表、单曲、不循环
        mLoopWay = getIntent().getIntExtra("loop_way", 0);
        // 数据
        mPath = getIntent().getStringExtra("path");
        // The screen starts in the playing state, so the branch below always starts the cover and
        // shows the pause icon.
        mIsPlay = true;
        // These lookups point at the same views that x.view().inject filled, so mSeekBar and
        // seekBar are one widget.
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mCurrentTextView = (TextView) findViewById(R.id.playing_time_tv);
        mDurationTextView = (TextView) findViewById(R.id.total_time_tv);
        mTitleTextView = (TextView) findViewById(R.id.name_tv);
        mPauseButton = (ImageView) findViewById(R.id.play_and_pause_iv);
        mPreviousButton = (ImageView) findViewById(R.id.play_last_iv);
        mNextButton = (ImageView) findViewById(R.id.play_next_iv);
        pictureIv = (ImageView) findViewById(R.id.picture_iv);
        mReturnButton = (ImageView) findViewById(R.id.back_iv);
        tvClick = (TextView) findViewById(R.id.tv_click);
        // 标题滚动
        mTitleTextView.setHorizontallyScrolling(true);
        mTitleTextView.setSelected(true);

        // 初始化音频可视化
        mVisualizerView = new VisualizerView(this);

        // 加载歌词
        loadLyrics(getLyricsPath(mPath));
        mIsAlbum = true;
        mAlbumImageView = new MusicCoverView(this);
        mAlbumImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAlbumImageView.setCallbacks(new MusicCoverView.Callbacks() {

            @Override
            public void onMorphEnd(MusicCoverView coverView) {
            }

            @Override
            public void onRotateEnd(MusicCoverView coverView) {
                // play_event disables the buttons while the cover is spinning in album mode, and
                // they are re-enabled here once the rotation has finished.
                enableButton(true, true);
            }
        });

        // 初始化唱片
        mAlbumImageView.setShape(MusicCoverView.SHAPE_CIRCLE);
        // Returning true lets every draw go ahead. The listener stays registered, but after the
        // first pass mIsLoadAlbum turns it into a no-op.
        mAlbumImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!mIsLoadAlbum) {
                    updateAlbum(storyPictureUrl);
                    mIsLoadAlbum = true;
                }
                return true;
            }
        });

        // --------------------------------显示设置--------------------------------
        if (mIsPlay) {
            // 播放
            mAlbumImageView.start();
            mPauseButton.setImageResource(R.mipmap.pause_2);
        } else {
            // 暂停
            mPauseButton.setImageResource(R.mipmap.play_3);
        }
        if (mIsShuffle) {
            // 随机
        } else {
            // 顺序
        }
        if (mLoopWay == 0) {
            // 列表
        } else if (mLoopWay == 1) {
            // 单曲
        } else {
            // 不循环
        }

        // 拖动控制播放进度
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int min = 0;
                int max = seekBar.getMax();
                // Maps the thumb position to milliseconds. For example, with mDuration 300000, max
                // 100 and progress 25 this gives 75000, which is sent as the seek position. onDrag
                // is cleared only afterwards, so updateUI resumes once the seek has been
                // requested.
                int current = (int) (mDuration * 1.0 / (max - min) * seekBar.getProgress());
                seekMusic(current);
                synchronized (mLock) {
                    onDrag = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                synchronized (mLock) {
                    onDrag = true;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by updateUI, so only a drag
                // rewrites the label. For example, 75000 ms gives 75 s and shows "01:15".
                if (fromUser) {
                    int min = 0;
                    int max = seekBar.getMax();
                    int current = (int) (mDuration * 1.0 / (max - min) * progress);
                    int second = current / 1000;
                    int minute = second / 60;
                    second = second % 60;
                    mCurrentTextView.setText(String.format("%02d:%02d", minute, second));
                }
            }
        });

        // --------------------------------注册广播接收者--------------------------------
        // 接收播放状态
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlayingReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 处理
                updateUI(intent.getExtras());
            }
        }, new IntentFilter("AUDIO_PLAYER_PLAYING"));
        // 接收可视化
        mStartTime = System.currentTimeMillis();
        LocalBroadcastManager.getInstance(this).registerReceiver(mVisualizerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                @SuppressWarnings("unchecked")
                ArrayList<Integer> lists = intent.getIntegerArrayListExtra("visualizer_list");
                long endTime = System.currentTimeMillis();
                // A sample is forwarded only when at least 10 ms have passed since the last one
                // accepted; the others are dropped.
                if ((endTime - mStartTime) >= 10) {
                    mVisualizerView.updateData(lists, intent.getIntExtra("visualizer_sample", 0));
                    mStartTime = System.currentTimeMillis();
                }
            }
        }, new IntentFilter("AUDIO_PLAYER_VISUALIZER"));
        // 音频动作事件
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlayEventReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String event = intent.getStringExtra("event");
                // Broadcasts without an "event" extra, or with an unknown value, change nothing.
                if (event != null) {
                    switch (event) {
                        case "pause_event":
                            // 暂停
                            synchronized (mLock) {
                                mPauseButton.setImageResource(R.mipmap.play_3);
                                mAlbumImageView.stop();
                                enableButton(true);
                            }
                            mIsPlay = false;
                            break;
                        case "replay_event":
                            synchronized (mLock) {
                                mPauseButton.setImageResource(R.mipmap.pause_2);
                                mAlbumImageView.start();
                                enableButton(true);
                            }
                            mIsPlay = true;
                            break;
                        case "play_event":
                            // 播放
                            synchronized (mLock) {
                                // With playNow false the service reports playback as not running,
                                // so the screen shows the play icon and marks itself paused.
                                boolean playNow = intent.getBooleanExtra("playNow", false);
                                if (playNow) {
                                    mPauseButton.setImageResource(R.mipmap.pause_2);
                                    mAlbumImageView.start();
                                    enableButton(true);
                                    mIsPlay = true;
                                } else {
                                    mPauseButton.setImageResource(R.mipmap.play_3);
                                    // If the cover is still spinning in album mode, the buttons
                                    // stay disabled until onRotateEnd re-enables them; otherwise
                                    // they are enabled at once.
                                    if (mAlbumImageView.isRunning()) {
                                        if (mIsAlbum) {
                                            enableButton(false, true);
                                            mAlbumImageView.stop();
                                        } else {
                                            enableButton(true);
                                        }
                                    } else {
                                        enableButton(true);
                                    }
                                    mIsPlay = false;
                                }
                            }
                            break;
                        case "next_event":
                            // 下一首
                            synchronized (mLock) {
                                // Advances to the next episode, or does nothing on the last one,
                                // since nextMusic does not wrap around.
                                nextMusic();
                            }
                            break;

                        case "current_event":
                            // 当前
                            synchronized (mLock) {
                                // Replays the episode at playPosition from the beginning.
                                currentMusic();
                            }
                            break;
                    }
                }
            }
        }, new IntentFilter("AUDIO_PLAYER_EVENT"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 广播解绑
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVisualizerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayEventReceiver);

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(TimeEvent event) {
        // "start" shows the running-timer icon; "finish" and "close" put back the idle one.
        if (event.getTimeEvent().equals("finish")) {
            // pauseMusic toggles on mIsPlay, so it is called only while playback is marked as
            // running: a paused player stays paused.
            if (mIsPlay) {
                pauseMusic();
            }
            Glide.with(context.getApplicationContext()).load(R.mipmap.time).asBitmap().centerCrop().into(timeIv);
        } else if (event.getTimeEvent().equals("start")) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.time_1).asBitmap().centerCrop().into(timeIv);
        } else if (event.getTimeEvent().equals("close")) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.time).asBitmap().centerCrop().into(timeIv);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch of this screen with new extras is handled like a progress broadcast; missing
        // duration and current values count as 0.
        updateUI(intent.getExtras());
    }

    @Event({R.id.back_iv, R.id.collection_rl, R.id.play_list_iv, R.id.lock_iv, R.id.time_iv,
            R.id.play_last_iv, R.id.play_next_iv, R.id.loop_iv, R.id.play_and_pause_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.lock_iv:
                // While locked, tapping the lock asks the presenter for a question, and the answer
                // arrives in getQuestionSuccess or getQuestionFailure. The first tap locks the
                // controls listed below, while lockIv itself stays clickable.
                if (isLock==1){
                    playPresenter.getQuestion();
                }else{
                    ToastUtils.toast(context,"屏幕已被锁定");
                    isLock=1;
                    backIv.setClickable(false);
                    seekBar.setClickable(false);
                    seekBar.setEnabled(false);
                    seekBar.setSelected(false);
                    seekBar.setFocusable(false);
                    playAndPauseIv.setClickable(false);
                    playLastIv.setClickable(false);
                    playNextIv.setClickable(false);
                    collectionRl.setClickable(false);
                    playListIv.setClickable(false);
                    loopIv.setClickable(false);
                    timeIv.setClickable(false);
                    Glide.with(context.getApplicationContext()).load(R.mipmap.lock).asBitmap().centerCrop().into(lockIv);
                }

                break;
            case R.id.back_iv:
                // The state is saved before finishing, so that a later launch with a non-zero tag
                // can rebuild this screen.
                saveInfo();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.collection_rl:
                // The tag holds the current state (0 or 1), and the presenter passes it back to
                // collectionSucesss on success.
                int isCollection = (int) view.getTag();
                playPresenter.collection(userId, storyDetailModel.getId(), collectionRl, collectionIv, isCollection);
                break;

            case R.id.play_list_iv:
                playListDialog = new Dialog(context, R.style.BottomDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_play_list, null);
                TextView closeTv = (TextView) contentView.findViewById(R.id.close_tv);
                ListView listView = (ListView) contentView.findViewById(R.id.list_view);
                PlayListAdapter adapter = new PlayListAdapter(context, episodeModels, playPosition, storyPictureUrl);
                listView.setAdapter(adapter);
                playListDialog.setContentView(contentView);
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                // The dialog spans the full screen width and half the screen height and sits at
                // the bottom.
                layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
                closeTv.setOnClickListener(clickListener);
                contentView.setLayoutParams(layoutParams);
                playListDialog.getWindow().setGravity(Gravity.BOTTOM);
                playListDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                playListDialog.setCanceledOnTouchOutside(true);
                playListDialog.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The picked episode becomes current. Its url, a zero progress and its
                        // title are stored through SPUtils, and then the service is told to play
                        // it from the start.
                        episodeModel = (EpisodeModel) parent.getItemAtPosition(position);
                        SPUtils.putString("playStoryUrl", episodeModel.getVideo_url());
                        SPUtils.putInt("playStoryProgress", 0);
                        SPUtils.putString("playName", episodeModel.getTitle());
                        playPosition = position;
                        Intent intent = PlayerActivity.this.getAudioIntent(episodeModels.get(playPosition));
                        intent.putExtra("action", "play");
                        intent.putExtra("playNow", true);
                        intent.setClass(context, AudioPlayService.class);
                        startService(intent);
                        seekMusic(0);
                        nameTv.setText(episodeModel.getTitle());
                        playListDialog.dismiss();
                    }
                });
                break;
            case R.id.time_iv:
                startActivity(new Intent(context, TimeActivity.class));
                break;
            case R.id.play_last_iv:
                // 上一曲
                previousMusic();
                break;
            case R.id.play_and_pause_iv:
                // 暂停和播放
                pauseMusic();
                break;
            // Toggles between 1 and 2 and stores the new value so that onCreate shows it next
            // time.
            case R.id.loop_iv:
                if(mLoop==1){
                    mLoop = 2;
                    Glide.with(context.getApplicationContext()).load(R.mipmap.loop_1).asBitmap().centerCrop().into(loopIv);
                    SPUtils.putInt("loop",2);
                    ToastUtils.toast(context,"切换为单曲循环");
                }else {
                    mLoop = 1;
                    Glide.with(context.getApplicationContext()).load(R.mipmap.loop).asBitmap().centerCrop().into(loopIv);
                    SPUtils.putInt("loop",1);
                    ToastUtils.toast(context,"切换为顺序播放");
                }
                break;
            case R.id.play_next_iv:
                // 下一曲
                nextMusic();
                break;
        }
    }

    /**
     * One listener serves both dialogs: close_tv in the playlist dialog and submit_tv in the
     * lock-question dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_tv:
                    playListDialog.dismiss();
                    break;
                case R.id.submit_tv:
                    int answer;
                    try {
                        // Text that is not a number shows the same "wrong answer" toast, and the
                        // dialog stays open.
                        answer = Integer.valueOf(answerEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.toast(context, "答案错误");
                        break;
                    }
                    // A correct answer re-enables every control that the lock disabled and closes
                    // the question dialog.
                    if (answer == questionModel.getE()) {
                        isLock = 0;
                        backIv.setClickable(true);
                        seekBar.setClickable(true);
                        seekBar.setEnabled(true);
                        seekBar.setSelected(true);
                        seekBar.setFocusable(true);
                        playAndPauseIv.setClickable(true);
                        playLastIv.setClickable(true);
                        playNextIv.setClickable(true);
                        collectionRl.setClickable(true);
                        playListIv.setClickable(true);
                        loopIv.setClickable(true);
                        timeIv.setClickable(true);

                        Glide.with(context.getApplicationContext()).load(R.mipmap.unlock).asBitmap().centerCrop().into(lockIv);
                        ToastUtils.toast(context, "解锁成功");
                        bottomDialog.dismiss();
                    } else {
                        ToastUtils.toast(context, "答案错误");
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key saves and finishes just like the back icon, then still passes the
                // key to the superclass.
                saveInfo();
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveInfo() {
        Gson gson = new Gson();
        // The current episode is marked "1" so that onCreate's restore branch does not restart it
        // while this process is alive. apply writes the data asynchronously.
        episodeModel.setIsPlaying("1");
        String episodeModelsStr = gson.toJson(episodeModels);
        String storyDetailModelStr = gson.toJson(storyDetailModel);
        String episodeModelStr = gson.toJson(episodeModel);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("storyDetailModelStr", storyDetailModelStr);
        editor.putString("episodeModelsStr", episodeModelsStr);
        editor.putString("episodeModelStr", episodeModelStr);
        editor.putInt("playPosition", playPosition);
        editor.apply();
    }

    /**
     * 更新UI
     */
    private void updateUI(Bundle bundle) {
        synchronized (mLock) {
            // 获取数据
            String title = episodeModel.getTitle();
            String artist = episodeModel.getTitle();
            String path = episodeModel.getVideo_url();
            // 曲名
            if (mTitle == null || !mTitle.equals(title)) {
                mTitleTextView.setText(mTitle = title);

            }
            if (mArtist != null && !mArtist.equals(artist)) {
            }
            // 歌词
            if (mPath == null || !mPath.equals(path)) {
                loadLyrics(getLyricsPath(mPath = path));
                updateAlbum(storyPictureUrl);
            }
            // 时长、进度
            int duration = bundle.getInt("duration", 0);
            // current is clamped to duration, so the bar never goes past its end.
            int current = Math.min(bundle.getInt("current", 0), duration);
            // 更新进度条
            if (!onDrag) {
                int min = 0;
                int max = mSeekBar.getMax();
                // A zero duration or range gives progress 0 instead of a division by zero. For
                // example, current 60000, duration 240000 and max 100 give 25.
                int progress = (duration != 0 && (max - min) != 0 ? (int) ((current * 1.0 / duration) * (max - min)) : 0);
                mSeekBar.setProgress(progress);
            }
            // 更新播放时长
            int second = current / 1000;
            int minute = second / 60;
            second = second % 60;

            if (!onDrag) {
                mCurrentTextView.setText(String.format("%02d:%02d", minute, second));
            }
            // The label is redrawn only when the duration changes. For example, 240000 ms gives
            // 240 s and shows "04:00". mDuration is also the value the seek bar listener uses to
            // turn progress into milliseconds.
            if (mDuration != duration) {
                mDurationTextView.setText(String.format("%02d:%02d", (minute = ((second = duration / 1000) / 60)), second % 60));
                mDuration = duration;
            }
        }
    }

    /**
     * 更新封面图片
     *
     * @param path 封面图片地址
     */
    private void updateAlbum(String path) {
        // The image is loaded asynchronously into pictureIv; path is the story's store_img url.
        Picasso.with(context).load(path).into(pictureIv);
    }

    /**
     * 下一曲
     */
    private void nextMusic() {
        // Stops at the last episode without wrapping. Otherwise the next episode becomes current,
        // its title is shown and the service plays it from position 0.
        if (playPosition < episodeModels.size() - 1) {
            playPosition = playPosition + 1;
            episodeModel = episodeModels.get(playPosition);
            Intent intent = getAudioIntent(episodeModel);
            nameTv.setText(episodeModel.getTitle());
            intent.putExtra("action", "play");
            intent.putExtra("playNow", true);
            intent.setClass(this, AudioPlayService.class);
            startService(intent);
            seekMusic(0);
        }

    }

    /**
     * 上一曲
     */
    private void previousMusic() {
        // Stops at index 0; otherwise it mirrors nextMusic, one step backwards.
        if (playPosition > 0) {
            playPosition = playPosition - 1;
            episodeModel = episodeModels.get(playPosition);
            Intent intent = getAudioIntent(episodeModel);
            nameTv.setText(episodeModel.getTitle());
            intent.putExtra("action", "play");
            intent.putExtra("playNow", true);
            intent.setClass(this, AudioPlayService.class);
            startService(intent);
            seekMusic(0);
        }
    }

    private void currentMusic() {
        // A local variable is used here, so the episodeModel field keeps whatever it held before.
        EpisodeModel episodeModel = episodeModels.get(playPosition);
        Intent intent = getAudioIntent(episodeModel);
        nameTv.setText(episodeModel.getTitle());
        intent.putExtra("action", "play");
        intent.putExtra("playNow", true);
        intent.setClass(this, AudioPlayService.class);
        startService(intent);
        seekMusic(0);
    }

    /**
     * 播放进度控制
     *
     * @param current 位置
     */
    private void seekMusic(int current) {
        // seekPos is in milliseconds, the same unit the seek bar listener computes.
        Intent intent = new Intent(context,AudioPlayService.class);
        intent.putExtra("action", "seek");
        intent.putExtra("seekPos", current);
        startService(intent);
    }

    /**
     * 播放或者暂停
     */
    private void pauseMusic() {

        Intent intent = new Intent(this, AudioPlayService.class);
        // Sends pause while marked playing and replay otherwise. The buttons are disabled until
        // the service answers with pause_event or replay_event, which re-enable them.
        if (mIsPlay) {
            intent.putExtra("action", "pause");
        } else {
            intent.putExtra("action", "replay");
        }
        enableButton(false, false);
        startService(intent);
    }

    /**
     * 获取歌词文件路径（与音频文件放在一起）
     *
     * @param path 音频文件路径
     * @return 歌词文件路径
     */
    private String getLyricsPath(String path) {
        // Replaces the last extension with ".lrc", for example "a/b.mp3" becomes "a/b.lrc"; null
        // stays null.
        return (path == null ? null : path.replaceAll(".[^.]*$", ".lrc"));
    }

    /**
     * 加载歌词文件
     *
     * @param path 歌词文件路径
     */
    private void loadLyrics(String path) {
        if (!TextUtils.isEmpty(path)) {
            File lyricsFile = new File(path);
        }
    }

    /**
     * 切换顺序 / 随机
     */
    private void changeListOrder() {
        Intent intent = new Intent(this, AudioPlayService.class);
        intent.putExtra("action", "list_shuffle");
        // Flips mIsShuffle before sending it, so the service and the toast both get the new value.
        intent.putExtra("list_is_order", mIsShuffle = !mIsShuffle);
        startService(intent);
        Toast.makeText(this, "切换到" + ((mIsShuffle ? "随机播放" : "顺序播放")), Toast.LENGTH_SHORT).show();
    }

    /**
     * 切换循环方式
     */
    public void changeLoopWay() {
        Intent intent = new Intent(this, AudioPlayService.class);
        intent.putExtra("action", "loop_way");
        // The mode cycles 0, 1, 2 and back to 0, and the new value is sent to the service as
        // "loop_way".
        if (mLoopWay == 0) {
            Toast.makeText(this, "列表循环", Toast.LENGTH_SHORT).show();
            mLoopWay = 1;
        } else if (mLoopWay == 1) {
            Toast.makeText(this, "单曲循环", Toast.LENGTH_SHORT).show();
            mLoopWay = 2;
        } else {
            Toast.makeText(this, "不循环", Toast.LENGTH_SHORT).show();
            mLoopWay = 0;
        }
        intent.putExtra("loop_way", mLoopWay);
        startService(intent);
    }

    /**
     * 按钮是否可点击，默认不设置灰色模式
     *
     * @param enabled
     */
    public void enableButton(boolean enabled) {
        enableButton(enabled, false);
    }

    /**
     * 设置按钮是否可点击
     *
     * @param enabled 是否可点击
     * @param isGray  灰色模式（未使用）
     */
    public void enableButton(boolean enabled, boolean isGray) {
        // Only the previous, pause and next buttons are toggled; isGray does not change anything.
        mPauseButton.setEnabled(enabled);
        mNextButton.setEnabled(enabled);
        mPreviousButton.setEnabled(enabled);

    }

    /**
     * 获取音频Intent封装数据
     */
    private Intent getAudioIntent(EpisodeModel episodeModel) {
        // No target class is set here; each caller sets AudioPlayService before calling
        // startService. The artist extra repeats the title, and current starts at 0.
        Intent intent = new Intent();
        intent.putExtra("path", episodeModel.getVideo_url());
        intent.putExtra("title", episodeModel.getTitle());
        intent.putExtra("artist", episodeModel.getTitle());
        intent.putExtra("duration", episodeModel.getTime());
        intent.putExtra("current", 0);
        return intent;
    }

    @Override
    public void showProgressDialog() {
        baseShowProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        baseDismissProgressDialog();
    }

    @Override
    public void collectionSucesss(RelativeLayout collectionRl,ImageView collectionIv,int isCollection) {
        // Flips the stored state, so 0 (not collected) becomes 1 with the selected icon and 1
        // becomes 0 with the normal icon.
        int i = 0;
        if (isCollection == 0) {
            i = 1;
        } else if (isCollection == 1) {
            i = 0;
        }
        collectionRl.setTag(i);
        if (i == 0) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal_1).asBitmap().centerCrop().into(collectionIv);
        } else if (i == 1) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select_1).asBitmap().centerCrop().into(collectionIv);
        }
    }

    @Override
    public void getQuestionSuccess(QuestionModel questionModel) {
        // questionModel and answerEt are kept in fields because the submit handler in
        // clickListener reads both of them. The dialog is centred and takes 80% of the screen
        // width.
        PlayerActivity.this.questionModel = questionModel;
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_lock_question, null);
        TextView submitTv = (TextView) contentView.findViewById(R.id.submit_tv);
        TextView questionTv = (TextView) contentView.findViewById(R.id.question_tv);
        answerEt = (EditText) contentView.findViewById(R.id.answer_et);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = (int) ((getResources().getDisplayMetrics().widthPixels * 0.8));
        submitTv.setOnClickListener(clickListener);
        contentView.setLayoutParams(layoutParams);
        questionTv.setText("请回答：" + questionModel.getD() + "多少");

        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();

    }

    @Override
    public void getQuestionFailure(String message) {
        // Shows the presenter's message, and the screen stays locked.
        ToastUtils.toast(context, message);
    }
}
