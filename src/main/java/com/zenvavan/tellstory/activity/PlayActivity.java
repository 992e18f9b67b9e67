/*
 * Plays a story episode through MusicService and drives the player screen around it. init picks
 * one of two start modes from the intent's "tag" extra: tag 0 plays a chosen episode from a passed
 * episode list, and tag 1 resumes the last track saved in SPUtils. A runnable posted on a Handler
 * polls the media player every 100 ms to move the seek bar and the elapsed-time text. Seek bar
 * drags and playlist picks write the current URL, title and progress back to the same SPUtils keys
 * that tag 1 mode reads. Button clicks route through getEvent, the lock button disables the
 * controls until a question fetched by PlayPresenter is answered in a dialog handled by
 * clickListener, and presenter results come back through the PlayIView methods.
 */
package com.zenvavan.tellstory.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.PlayListAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.PlayIView;
import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.model.QuestionModel;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.presenter.PlayPresenter;
import com.zenvavan.tellstory.service.MusicService;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 播放画面
 */
public class PlayActivity extends BaseActivity implements PlayIView {

    /**
     * Set to this activity in init and used for toasts, Glide loads, dialogs and the presenter.
     */
    private Context context;

    @ViewInject(R.id.back_iv)
    private ImageView backIv;//返回

    @ViewInject(R.id.picture_iv)
    private ImageView pictureIv;//图片

    @ViewInject(R.id.name_tv)
    private TextView nameTv;//名称

    @ViewInject(R.id.playing_time_tv)
    private TextView playingTimeTv;//播放时长

    @ViewInject(R.id.total_time_tv)
    private TextView totalTimeTv;//总时长

    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;

    @ViewInject(R.id.play_last_iv)
    private ImageView playLastIv;

    @ViewInject(R.id.play_and_pause_iv)
    private ImageView playAndPauseIv;

    @ViewInject(R.id.play_next_iv)
    private ImageView playNextIv;

    @ViewInject(R.id.collection_rl)
    private RelativeLayout collectionRl;

    @ViewInject(R.id.collection_iv)
    private ImageView collectionIv;

    @ViewInject(R.id.lock_iv)
    private ImageView lockIv;

    @ViewInject(R.id.play_list_tv)
    private ImageView playListTv;

    private PlayPresenter playPresenter;

    /**
     * Holds -1 when no user id is stored; it is passed unchanged to the play-record and favourite
     * calls.
     */
    private int userId;

    /**
     * Only set in tag 0 mode and stays null in tag 1 mode, where the favourite button that reads
     * it is hidden.
     */
    private StoryDetailModel storyDetailModel;

    private MusicService musicService;

    /**
     * Stays null in tag 1 mode, which is why the previous and next handlers check it before
     * indexing into it.
     */
    private ArrayList<EpisodeModel> episodeModels;

    /**
     * Index of the current episode in episodeModels, kept within 0 to size-1 by the previous and
     * next bounds checks and set directly by playlist picks.
     */
    private int playPosition;

    private Dialog playListDialog;//底部dialog

    /**
     * Rebuilt on every successful question fetch and dismissed only after a correct answer.
     */
    private Dialog bottomDialog;//解锁问题dialog

    /**
     * Holds the most recently fetched question, which the submit handler checks the typed answer
     * against.
     */
    private QuestionModel questionModel;

    /**
     * Rebound to the new dialog's input field each time getQuestionSuccess builds a dialog.
     */
    private EditText answerEt;

    /**
     * Also serves as a has-story check: play/pause, previous and next refuse to act while it is
     * empty, for example in tag 1 mode with nothing saved under playStoryPicture.
     */
    private String storyPictureUrl;

    private int isLock = 0;//0:没有锁定,1:锁定状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_1);
        // Injection has to run before init, because init uses the injected views straight away.
        x.view().inject(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so the runnable no longer reads the player or updates views after
        // the screen is gone.
        handler.removeCallbacks(runnable);
        // The service keeps running, as it was started as well as bound.
        unbindService(serviceConnection);
    }

    public void init() {
        context = this;
        // Falls back to -1 when no id was saved.
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        playPresenter = new PlayPresenter(context, this);

        // The extras bundle must be present. Tag 0 starts a chosen episode, tag 1 resumes the
        // saved track, and any other value skips both setup branches.
        int tag = getIntent().getExtras().getInt("tag", 0);
        if (tag == 0) {
            // Expects the storyDetailModel, position and episodeModels extras, and position must
            // be a valid index into episodeModels.
            storyDetailModel = (StoryDetailModel) getIntent().getExtras().getSerializable("storyDetailModel");
            storyPictureUrl = storyDetailModel.getStore_img();
            playPosition = getIntent().getExtras().getInt("position", 0);
            episodeModels = (ArrayList<EpisodeModel>) getIntent().getExtras().getSerializable("episodeModels");
            // The service is started and bound here, while playback calls go to the MusicService
            // object constructed on the next line.
            bindServiceConnection();
            musicService = new MusicService();
            musicService.setSeekBar(seekBar);
            musicService.initMediaPlayer(episodeModels.get(playPosition).getVideo_url(), playAndPauseIv);
            musicService.play(episodeModels.get(playPosition).getVideo_url(), totalTimeTv);
            // Records through the presenter that this user played the story.
            playPresenter.addPlayRecord(userId, storyDetailModel.getId());
            seekBar.setProgress(0);
            handler.post(runnable);
            // Saves the picture, URL, zero progress and title under the keys tag 1 mode reads, so
            // a later resume opens this episode from the start.
            SPUtils.putString("playStoryPicture", storyPictureUrl);
            SPUtils.putString("playStoryUrl", episodeModels.get(playPosition).getVideo_url());
            SPUtils.putInt("playStoryProgress", 0);
            SPUtils.putString("playName", episodeModels.get(playPosition).getTitle());
            Glide.with(context.getApplicationContext()).load(storyPictureUrl).asBitmap().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureIv);
            nameTv.setText(episodeModels.get(playPosition).getTitle());

            // The favourite flag arrives as a string: "0" and "1" set both the icon and the
            // collectionRl tag that getEvent later reads back as an int, and any other value
            // leaves the tag unset.
            String isCollection = storyDetailModel.getIs_collection();
            if (isCollection.equals("0")) {
                Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal).asBitmap().centerCrop().into(collectionIv);
                collectionRl.setTag(Integer.valueOf(isCollection));

            } else if (isCollection.equals("1")) {

                Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select).asBitmap().centerCrop().into(collectionIv);
                collectionRl.setTag(Integer.valueOf(isCollection));
            }


        } else if (tag == 1){
            // Resume mode has no story detail or episode list, so the favourite, lock and playlist
            // controls are hidden.
            collectionRl.setVisibility(View.GONE);
            lockIv.setVisibility(View.GONE);
            playListTv.setVisibility(View.GONE);

            // Reads back the keys written in tag 0 mode and by seeking or playlist picks; a
            // missing key gives an empty string, or 0 for progress.
            storyPictureUrl = SPUtils.getString("playStoryPicture", "");
            String playStoryUrl = SPUtils.getString("playStoryUrl", "");
            int progress = SPUtils.getInt("playStoryProgress", 0);
            String name = SPUtils.getString("playName", "");
            bindServiceConnection();
            musicService = new MusicService();
            musicService.setSeekBar(seekBar);
            musicService.initMediaPlayer(playStoryUrl, playAndPauseIv);
            musicService.play(playStoryUrl, totalTimeTv);
            seekBar.setProgress(progress);
            handler.post(runnable);
            Glide.with(context.getApplicationContext()).load(storyPictureUrl).asBitmap().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureIv);
            nameTv.setText(name);
        }

        // Only drags by the user seek the player. Updates made by runnable arrive with fromUser
        // false and are ignored, so polling never feeds back into seekTo. Progress is in
        // milliseconds because runnable sets it from getCurrentPosition.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser == true) {
                    musicService.mediaPlayer.seekTo(seekBar.getProgress());
                    // Saved so that tag 1 mode can restore the bar position.
                    SPUtils.putInt("playStoryProgress", seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    /**
     * Created on the main thread with that thread's looper, so runnable runs on the UI thread and
     * may update views.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The position is in milliseconds: 125000 is shown as "02:05", 3725000 as "62:05".
            int current = musicService.mediaPlayer.getCurrentPosition();
            playingTimeTv.setText(String.format("%02d:%02d", current / 60000, current / 1000 % 60));
            seekBar.setProgress(current);
            // The runnable reposts itself, so the loop keeps running until onDestroy removes it.
            handler.postDelayed(runnable, 100);//延迟100毫秒再次执行
        }
    };


    /**
     * xUtils binds this method to the listed view ids; while the screen is locked, every listed
     * view except lockIv is non-clickable.
     */
    @Event({R.id.back_iv, R.id.play_and_pause_iv, R.id.collection_rl, R.id.lock_iv, R.id.play_last_iv,
            R.id.play_list_tv, R.id.play_next_iv})
    private void getEvent(View view) {

        switch (view.getId()) {

            case R.id.back_iv:
                finish();
                break;

            case R.id.collection_rl:

                // The tag holds 0 or 1, set in init or collectionSucesss; the presenter gets the
                // views so that its success callback can flip them.
                int isCollection = (int) view.getTag();
                playPresenter.collection(userId, storyDetailModel.getId(), collectionRl, collectionIv, isCollection);
                break;

            case R.id.lock_iv:
                // Locking takes effect at once and disables every control except lockIv. Unlocking
                // only starts a question fetch, and the answer dialog opens when that fetch
                // succeeds.
                if (isLock != 1) {//没有锁屏
                    ToastUtils.toast(context, "屏幕已被锁定");
                    isLock = 1;//代表锁定
                    backIv.setClickable(false);
                    seekBar.setClickable(false);
                    seekBar.setEnabled(false);
                    seekBar.setSelected(false);
                    seekBar.setFocusable(false);
                    playAndPauseIv.setClickable(false);
                    playLastIv.setClickable(false);
                    playNextIv.setClickable(false);
                    collectionRl.setClickable(false);
                    playListTv.setClickable(false);
                    Glide.with(context.getApplicationContext()).load(R.mipmap.lock).asBitmap().centerCrop().into(lockIv);

                } else {//解锁
                    playPresenter.getQuestion();
                }


                break;

            case R.id.play_last_iv://上一集

                // There are three guards: no list (tag 1 mode), no story picture, or already at
                // index 0. Each one shows a toast instead of changing the episode.
                if (episodeModels != null) {
                    if (StringUtils.isNotEmpty(storyPictureUrl)) {
                        if (playPosition > 0) {
                            playPosition--;
                            // Previous also goes through playNext with the target URL. Unlike a
                            // playlist pick, this does not update the saved playStoryUrl or
                            // playName.
                            musicService.playNext(episodeModels.get(playPosition).getVideo_url());
                            nameTv.setText(episodeModels.get(playPosition).getTitle());
                        } else {
                            ToastUtils.toast(context, "当前已经是第一集");
                        }
                    } else {
                        ToastUtils.toast(context, "没有要播放的故事");
                    }
                } else {
                    ToastUtils.toast(context, "当前已经是第一集");
                }


                break;

            case R.id.play_and_pause_iv://播放暂停
                if (StringUtils.isNotEmpty(storyPictureUrl)) {
                    musicService.playAndPause();
                } else {
                    ToastUtils.toast(context, "没有要播放的故事");
                }
                break;

            case R.id.play_next_iv://下一集

                if (episodeModels != null) {
                    if (StringUtils.isNotEmpty(storyPictureUrl)) {

                        // The upper bound is size-1: with 5 episodes and the position at 4, next
                        // shows the last-episode toast instead.
                        if (playPosition < episodeModels.size() - 1) {
                            playPosition++;
                            musicService.playNext(episodeModels.get(playPosition).getVideo_url());
                            nameTv.setText(episodeModels.get(playPosition).getTitle());
                        } else {
                            ToastUtils.toast(context, "当前已经是最后一集");
                        }
                    } else {
                        ToastUtils.toast(context, "没有要播放的故事");
                    }

                } else {
                    ToastUtils.toast(context, "当前已经是最后一集");
                }

                break;

            case R.id.play_list_tv:

                // A new dialog is built on every click and anchored at the bottom of the screen.
                playListDialog = new Dialog(context, R.style.BottomDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_play_list, null);
                TextView closeTv = (TextView) contentView.findViewById(R.id.close_tv);
                ListView listView = (ListView) contentView.findViewById(R.id.list_view);
                listView.setAdapter(new PlayListAdapter(context, episodeModels, playPosition, storyPictureUrl));
                playListDialog.setContentView(contentView);
                // Read after setContentView, which gives the inflated view its layout params;
                // inflating with a null parent leaves them unset.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                // The dialog is full screen width and half the screen height; for example, a
                // 1920-pixel-high screen gives 960.
                layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
                // close_tv routes to the shared clickListener, which dismisses playListDialog.
                closeTv.setOnClickListener(clickListener);
                contentView.setLayoutParams(layoutParams);
                playListDialog.getWindow().setGravity(Gravity.BOTTOM);
                playListDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                playListDialog.setCanceledOnTouchOutside(true);
                playListDialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EpisodeModel episodeModel = (EpisodeModel) parent.getItemAtPosition(position);

                        // A pick saves the new URL, zero progress and title, then switches tracks
                        // through play rather than playNext, passing totalTimeTv again.
                        SPUtils.putString("playStoryUrl", episodeModel.getVideo_url());
                        SPUtils.putInt("playStoryProgress", 0);
                        SPUtils.putString("playName", episodeModel.getTitle());

                        playPosition = position;
                        musicService.play(episodeModel.getVideo_url(), totalTimeTv);
                        nameTv.setText(episodeModel.getTitle());
                        playListDialog.dismiss();
                    }
                });
                break;

            default:
                break;
        }
    }


    /**
     * 弹窗点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Shared by the answer dialog's submit_tv and the playlist dialog's close_tv.
            switch (v.getId()) {
                case R.id.submit_tv:

                    int answer;
                    // Empty or non-numeric input makes Integer.valueOf throw, which counts as a
                    // wrong answer; the break leaves the switch with the dialog still open.
                    try {
                        answer = Integer.valueOf(answerEt.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.toast(context, "答案错误");
                        break;
                    }

                    // A match with questionModel.getE() reverses every step of locking and
                    // dismisses the question dialog; a mismatch leaves the dialog open for another
                    // try.
                    if (answer == questionModel.getE()) {
                        isLock = 0;//代表没有锁定
                        backIv.setClickable(true);
                        seekBar.setClickable(true);
                        seekBar.setEnabled(true);
                        seekBar.setSelected(true);
                        seekBar.setFocusable(true);
                        playAndPauseIv.setClickable(true);
                        playLastIv.setClickable(true);
                        playNextIv.setClickable(true);
                        collectionRl.setClickable(true);
                        playListTv.setClickable(true);
                        Glide.with(context.getApplicationContext()).load(R.mipmap.unlock).asBitmap().centerCrop().into(lockIv);
                        ToastUtils.toast(context, "解锁成功");
                        bottomDialog.dismiss();
                    } else {
                        ToastUtils.toast(context, "答案错误");
                    }


                    break;
                // close_tv falls through into default, which only breaks.
                case R.id.close_tv:
                    playListDialog.dismiss();
                default:
                    break;
            }
        }
    };

    /**
     * 绑定service
     */
    private void bindServiceConnection() {
        Intent intent = new Intent(this, MusicService.class);
        startService(intent);//开启服务
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);//绑定服务
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the back button, and applies no enter animation and the
        // close animation for the exit.
        overridePendingTransition(0, R.anim.activity_close);
    }

    /**
     * Both callbacks are empty, so the binder returned by the service is never read.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void showProgressDialog() {
        baseShowProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        baseDismissProgressDialog();
    }

    /**
     * Receives the state from before the toggle and flips it, 0 to 1 and 1 to 0. Any other value
     * becomes 0, since mIsCollection starts at 0. The new value goes back into the tag, so the
     * next click sends it.
     */
    @Override
    public void collectionSucesss(RelativeLayout collectionRl, ImageView collectionIv, int isCollection) {
        int mIsCollection = 0;
        if (isCollection == 0) {
            mIsCollection = 1;
        } else if (isCollection == 1) {
            mIsCollection = 0;
        }
        collectionRl.setTag(mIsCollection);
        if (mIsCollection == 0) {

            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal).asBitmap().centerCrop().into(collectionIv);

        } else if (mIsCollection == 1) {

            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select).asBitmap().centerCrop().into(collectionIv);
        }
    }

    @Override
    public void getQuestionSuccess(QuestionModel questionModel) {
        // Kept so that the submit handler can check the typed answer against it.
        this.questionModel = questionModel;
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_lock_question, null);
        TextView submitTv = (TextView) contentView.findViewById(R.id.submit_tv);
        TextView questionTv = (TextView) contentView.findViewById(R.id.question_tv);
        answerEt = (EditText) contentView.findViewById(R.id.answer_et);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The dialog is 80% of the screen width, for example 864 pixels on a 1080-pixel-wide
        // screen, and is centred; its height is left as it is.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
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
        // The screen stays locked after a failure, and pressing lock again retries the fetch.
        ToastUtils.toast(context, message);
    }


}
