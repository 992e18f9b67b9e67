package com.zenvavan.tellstory.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zenvavan.tellstory.R;

/**
 * 自定计时器
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private Context context;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        mTextView = textView;
    }

    /**
     * Each tick keeps the view unclickable and shows the whole seconds left before the resend
     * text; 59999 ms shows as 59.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setText(millisUntilFinished / 1000 + context.getResources().getString(R.string.fpa_resend));
        mTextView.setTextColor(context.getResources().getColor(R.color.gray_2));
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  // 获取 TextView 显示的文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);// Span控制指定字符颜色
        //为剩余秒数设置颜色
        spannableString.setSpan(span, 0, String.valueOf(millisUntilFinished / 1000).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);// 将带有颜色跨度的文字显示出来
    }

    /**
     * The view is made clickable again only when the countdown ends.
     */
    @Override
    public void onFinish() {
        mTextView.setText(context.getResources().getString(R.string.fpa_get_check_code));
        mTextView.setClickable(true);
        mTextView.setTextColor(context.getResources().getColor(R.color.green));
    }
}
