/*
 * Shows the purchase-success screen: init reads the cover url, name and amount from the starting
 * Intent's extras, loads the cover with Glide and fills the text views. Tapping finish posts a
 * BuyFinishEvent on the default EventBus before closing, so its subscribers can react to the
 * completed purchase.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.event.BuyFinishEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * des:购买成功页面（支付宝支付成功后显示，与微信的 wxapi.WXPayEntryActivity 显示相同）
 */
public class BoughtActivity extends BaseActivity {
    @ViewInject(R.id.name_tv)
    private TextView nameTv;//名称
    @ViewInject(R.id.sum_tv)
    private TextView sumTv;//金额
    @ViewInject(R.id.picture_mriv)
    private ImageView pictureMriv;//封面
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bought);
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

    /**
     * 显示购买的专辑或会员（url、name、sum 由 PayActivity 传入）
     */
    public void init() {
        context = this;
        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with the url, name and sum strings.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        String name = bundle.getString("name");
        String sum = bundle.getString("sum");

        // The application context ties Glide's request to the application rather than to this
        // activity; the default picture is shown while loading and on error.
        Glide.with(context.getApplicationContext()).load(url).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureMriv);
        nameTv.setText(name);
        // For example a sum of "9.9" is shown as ¥9.9元.
        sumTv.setText("¥" + sum + "元");
    }

    @Event(R.id.finish_tv)
    private void getEvent(View view) {
        switch (view.getId()) {
            //完成
            case R.id.finish_tv:
                EventBus.getDefault().post(new BuyFinishEvent("1"));
                finish();
                break;
        }
    }
}
