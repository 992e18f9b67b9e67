/*
 * Runs a sleep timer that counts down while a story plays and announces when it starts, is
 * cancelled or runs out. Choosing a row (preset minutes or a custom duration from a time picker)
 * needs the shared AudioPlayService player to be playing. The row sets the static seconds and
 * selectTime, shows that row's marker and calls startTimer. A java.util.Timer then sends message 1
 * to the static handler once per second; the handler counts seconds down, rewrites the static
 * hintTv and posts TimeEvent "finish" at zero. All countdown state is static, so it outlives this
 * screen, and init redraws the marker from selectTime when the screen opens again.
 */
package com.zenvavan.tellstory.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.event.TimeEvent;
import com.zenvavan.tellstory.music.service.AudioPlayService;
import com.zenvavan.tellstory.utils.ToastUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 睡眠计时
 */

public class TimeActivity extends BaseActivity {

    private Context context;

    // 选择的时间
    public static int selectTime;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    /**
     * Marker for the "off" row; it is shown when the countdown is cancelled and hidden whenever a
     * duration is chosen.
     */
    @ViewInject(R.id.close_iv)
    private ImageView closeIv;
    @ViewInject(R.id.ten_minutes_iv)
    private ImageView tenMinutesIv;
    @ViewInject(R.id.twenty_minutes_iv)
    private ImageView twentyMinutesIv;
    @ViewInject(R.id.thirty_minutes_iv)
    private ImageView thirtyMinutesIv;
    @ViewInject(R.id.sixty_minutes_iv)
    private ImageView sixtyMinutesIv;
    @ViewInject(R.id.ninety_minutes_iv)
    private ImageView ninetyMinutesIv;
    @ViewInject(R.id.custom_iv)
    private ImageView customIv;

    // 提示
    public static TextView hintTv;
    // 定时器
    public static Timer timer;
    // 定时任务
    public static TimerTask timeTask;
    // 定时器递减的秒数
    public static int seconds;

    private OptionsPickerView optionsPickerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time);

        // Must run after setContentView so the @ViewInject fields can find their views and
        // getEvent is bound to clicks; init uses titleTv, so it must come after this call.
        x.view().inject(this);

        init();
    }

    /**
     * 初始化
     */
    public void init () {

        context = this;

        // hintTv is static and is re-bound on every creation, so the handler's ticks write into
        // the views of the most recently opened screen.
        hintTv = (TextView) this.findViewById(R.id.hint_tv);

        titleTv.setText(this.getString(R.string.ta_title));

        // 判断是否有计时任务
        if (selectTime == 10) {
            // selectTime holds the chosen preset in minutes (10, 20, 30, 60, 90), or 100 for a
            // custom time; 0 or any other value shows no marker.
            tenMinutesIv.setVisibility(View.VISIBLE);
        } else if (selectTime == 20) {
            twentyMinutesIv.setVisibility(View.VISIBLE);
        } else if (selectTime == 30) {
            thirtyMinutesIv.setVisibility(View.VISIBLE);
        } else if (selectTime == 60) {
            sixtyMinutesIv.setVisibility(View.VISIBLE);
        } else if (selectTime == 90) {
            ninetyMinutesIv.setVisibility(View.VISIBLE);
        } else if (selectTime == 100) {
            customIv.setVisibility(View.VISIBLE);
        }
    }

    @Event(value = {R.id.back_iv, R.id.close_rl, R.id.ten_minutes_rl,
                    R.id.twenty_minutes_rl, R.id.thirty_minutes_rl,
                    R.id.sixty_minutes_rl, R.id.ninety_minutes_rl,
                    R.id.custom_rl})
    private void getEvent (View view) {

        // Every row except back first checks that the shared media player exists and is playing;
        // otherwise it only shows a toast and nothing changes.
        switch (view.getId()) {
            // 返回
            case R.id.back_iv:

                finish();

                break;
            // 删除计时任务
            case R.id.close_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {
                    closeIv.setVisibility(View.VISIBLE);
                    tenMinutesIv.setVisibility(View.GONE);
                    twentyMinutesIv.setVisibility(View.GONE);
                    thirtyMinutesIv.setVisibility(View.GONE);
                    sixtyMinutesIv.setVisibility(View.GONE);
                    ninetyMinutesIv.setVisibility(View.GONE);
                    customIv.setVisibility(View.GONE);

                    // Resetting selectTime means init shows no duration marker the next time the
                    // screen opens.
                    selectTime = 0;

                    hintTv.setText(TimeActivity.this.getString(R.string.ta_hint));

                    // The timer is stopped before "close" is posted, so listeners never receive it
                    // while ticks are still arriving.
                    cancelTimer();

                    // 发送消息
                    EventBus.getDefault().post(new TimeEvent("close"));
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
            // 自定义时间
            case R.id.custom_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {
                    // The picker's result is handled in showPicker's listener, which takes the
                    // same path as the preset rows.
                    showPicker(TimeActivity.this, AlertDialog.THEME_HOLO_LIGHT, Calendar.getInstance());
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
            // 10分钟
            case R.id.ten_minutes_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {
                    closeIv.setVisibility(View.GONE);
                    tenMinutesIv.setVisibility(View.VISIBLE);
                    twentyMinutesIv.setVisibility(View.GONE);
                    thirtyMinutesIv.setVisibility(View.GONE);
                    sixtyMinutesIv.setVisibility(View.GONE);
                    ninetyMinutesIv.setVisibility(View.GONE);
                    customIv.setVisibility(View.GONE);

                    // For example, 600 seconds: getTime(600) gives "00:10:00" for the first hint,
                    // before the first tick lowers it.
                    seconds = 60 * 10;

                    selectTime = 10;

                    hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");

                    startTimer();
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
            // 20分钟
            case R.id.twenty_minutes_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {

                    closeIv.setVisibility(View.GONE);
                    tenMinutesIv.setVisibility(View.GONE);
                    twentyMinutesIv.setVisibility(View.VISIBLE);
                    thirtyMinutesIv.setVisibility(View.GONE);
                    sixtyMinutesIv.setVisibility(View.GONE);
                    ninetyMinutesIv.setVisibility(View.GONE);
                    customIv.setVisibility(View.GONE);

                    seconds = 60 * 20;
                    selectTime = 20;
                    hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");

                    startTimer();
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
            // 30分钟
            case R.id.thirty_minutes_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {
                    closeIv.setVisibility(View.GONE);
                    tenMinutesIv.setVisibility(View.GONE);
                    twentyMinutesIv.setVisibility(View.GONE);
                    thirtyMinutesIv.setVisibility(View.VISIBLE);
                    sixtyMinutesIv.setVisibility(View.GONE);
                    ninetyMinutesIv.setVisibility(View.GONE);
                    customIv.setVisibility(View.GONE);

                    seconds = 60 * 30;
                    selectTime = 30;

                    hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");

                    startTimer();
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
            // 60分钟
            case R.id.sixty_minutes_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {
                    closeIv.setVisibility(View.GONE);
                    tenMinutesIv.setVisibility(View.GONE);
                    twentyMinutesIv.setVisibility(View.GONE);
                    thirtyMinutesIv.setVisibility(View.GONE);
                    sixtyMinutesIv.setVisibility(View.VISIBLE);
                    ninetyMinutesIv.setVisibility(View.GONE);
                    customIv.setVisibility(View.GONE);

                    seconds = 60 * 60;
                    selectTime = 60;

                    hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");

                    startTimer();
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
            // 90分钟
            case R.id.ninety_minutes_rl:

                if (AudioPlayService.mMediaPlayer != null && AudioPlayService.mMediaPlayer.isPlaying()) {
                    closeIv.setVisibility(View.GONE);
                    tenMinutesIv.setVisibility(View.GONE);
                    twentyMinutesIv.setVisibility(View.GONE);
                    thirtyMinutesIv.setVisibility(View.GONE);
                    sixtyMinutesIv.setVisibility(View.GONE);
                    ninetyMinutesIv.setVisibility(View.VISIBLE);
                    customIv.setVisibility(View.GONE);

                    // 5400 seconds; getTime takes its hour branch and gives "01:30:00".
                    seconds = 60 * 90;
                    selectTime = 90;

                    hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");

                    startTimer();
                } else {
                    ToastUtils.toast(context, TimeActivity.this.getString(R.string.ta_not_play_hint));
                }

                break;
        }
    }

    /**
     * 开启定时器
     */
    private void startTimer() {

        // Cancelling first means a second choice replaces the running countdown instead of adding
        // a second timer that would decrement seconds twice a second.
        cancelTimer();

        timer = new Timer();
        timeTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own background thread, so it only sends a
                // message; all view changes happen in handleMessage on the handler's thread.
                handler.sendEmptyMessage(1);
            }
        };
        // Zero delay makes the first tick run at once. A 600 s countdown reads 599 immediately,
        // reaches 0 at about 599 s and ends on the tick at about 600 s.
        timer.schedule(timeTask, 0, 1000);

        // 发送消息
        EventBus.getDefault().post(new TimeEvent("start"));
    }

    /**
     * 取消定时器
     */
    public static void cancelTimer() {
        // The null check lets this run when no countdown exists (for example from close). Nulling
        // the field makes repeated calls do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 获取具体时间
     */
    public static String getTime(int second) {
        // getTime builds a zero-padded H:MM:SS string by choosing a branch from the size of the
        // value and padding each part below 10 with a "0".
        String time = "";

        // 小于10秒
        if (second < 10) {
            // Single-digit seconds, for example 7 gives "00:00:07".
            time = "00:00:0" + second;
        } else if (second < 60) {   // 小于一分钟
            time = "00:00:" + second;
        } else if (second < 3600) { // 小于一个小时
            // The value is split into minutes and the remainder, for example 754 gives 12 and 34,
            // so "00:12:34".
            int minuteInt = second / 60;
            int secondInt = second - (minuteInt * 60);

            if (minuteInt < 10) {
                if (secondInt < 10) {
                    time = "00:0" + minuteInt + ":0" + secondInt;
                } else {
                    time = "00:0" + minuteInt + ":" + secondInt;
                }
            } else {
                if (secondInt < 10) {
                    time = "00:" + minuteInt + ":0" + secondInt;
                } else {
                    time = "00:" + minuteInt + ":" + secondInt;
                }
            }
        } else {                            // 大于一个小时
            // Hours come first, then minutes from what is left, then seconds, for example 3725
            // gives 1, 2 and 5, so "01:02:05".
            int hoursInt = second / 3600;
            int minuteInt = (second - (hoursInt * 3600)) / 60;
            int secondInt = second - (hoursInt * 3600) - (60 * minuteInt);

            if (hoursInt < 10) {
                if (minuteInt < 10) {
                    if (secondInt < 10) {
                        time = "0" + hoursInt + ":0" + minuteInt + ":0" + secondInt;
                    } else {
                        time = "0" + hoursInt + ":0" + minuteInt + ":" + secondInt;
                    }
                } else {
                    if (secondInt < 10) {
                        time = "0" + hoursInt + ":" + minuteInt + ":0" + secondInt;
                    } else {
                        time = "0" + hoursInt + ":" + minuteInt + ":" + secondInt;
                    }
                }
            } else {
                // From ten hours on the hour part has no padding, for example 36000 gives
                // "10:00:00".
                if (minuteInt < 10) {
                    if (secondInt < 10) {
                        time = hoursInt + ":0" + minuteInt + ":0" + secondInt;
                    } else {
                        time = hoursInt + ":0" + minuteInt + ":" + secondInt;
                    }
                } else {
                    if (secondInt < 10) {
                        time = hoursInt + ":" + minuteInt + ":0" + secondInt;
                    } else {
                        time = hoursInt + ":" + minuteInt + ":" + secondInt;
                    }
                }
            }
        }

        return time;
    }

    /**
     * 弹出时间选择器
     */
    private void showPicker(Activity activity,  int theme, Calendar calendar) {
        // The picker opens at 0:00 in 24-hour mode, and its hour and minute are read as a
        // duration, not as a clock time.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                theme,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        closeIv.setVisibility(View.GONE);
                        tenMinutesIv.setVisibility(View.GONE);
                        twentyMinutesIv.setVisibility(View.GONE);
                        thirtyMinutesIv.setVisibility(View.GONE);
                        sixtyMinutesIv.setVisibility(View.GONE);
                        ninetyMinutesIv.setVisibility(View.GONE);
                        customIv.setVisibility(View.VISIBLE);

                        // Set only once a time is chosen, so init later restores the custom
                        // checkmark; a dismissed picker leaves the running timer's choice.
                        selectTime = 100;

                        // For example, 1:30 gives 5400 seconds. Picking 0:00 gives 0, so the tick
                        // that runs at once ends the countdown straight away.
                        seconds = (hour * 60  * 60) + (minute * 60);
                        hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");

                        startTimer();
                    }
                },
                0,
                0,
                true
        );

        timePickerDialog.show();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class.
     * Being static, it keeps receiving ticks after the activity is finished.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // Each tick removes one second. The tick that takes 1 to 0 shows "00:00:00", and
                // the next tick takes the else branch.
                if (seconds != 0) {
                    seconds --;

                    hintTv.setText(getTime(seconds) + " 后，将暂停播放故事");
                } else {
                    // The end-of-countdown text and grey colour stay on hintTv until a new choice
                    // rewrites the text.
                    hintTv.setText("计时结束后，将暂停播放歌曲");
                    hintTv.setTextColor(Color.parseColor("#969798"));
                    cancelTimer();
                    // No timer runs any more, so init shows no checkmark next time.
                    selectTime = 0;

                    // 发送消息
                    EventBus.getDefault().post(new TimeEvent("finish"));
                }
            }
        }
    };
}
