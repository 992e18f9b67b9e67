/*
 * Shows the VIP entry page with a back button and an open-membership button; the latter starts
 * VipClassActivity with isVipPay 1 in its extras, while StoryDetailActivity's buy button passes 0
 * to PayActivity for an album.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenvavan.tellstory.R;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * des:VIP会员入口（我的页面“购买VIP”），开通会员进入会员购买界面 VipClassActivity
 */
public class VipActivity extends BaseActivity {
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        x.view().inject(this);
        // context is first read in the click handler, after onCreate has set it here.
        context = this;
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

    @Event({R.id.back_iv, R.id.open_vip_tv})
    private void getEvent(View view) {
        switch (view.getId()) {
            //返回
            case R.id.back_iv:
                finish();
                break;
            //开通会员：isVipPay 非0 表示会员购买
            case R.id.open_vip_tv:
                Intent intent = new Intent(context, VipClassActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isVipPay", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
