/*
 * Shows a static page whose layout comes from layoutId(), binds its back button through xUtils
 * injection and reports resume and pause to MobclickAgent. A subclass overrides only layoutId() to
 * reuse the same flow with another layout.
 */
package com.zenvavan.tellstory.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zenvavan.tellstory.R;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 设置 - 关于我们：静态说明页面
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the overridable layoutId() so a subclass's layout is set before injection looks
        // for back_iv in it.
        setContentView(layoutId());
        x.view().inject(this);
    }

    /** The page shown; CooperationActivity shows its own with the same title bar. */
    protected int layoutId() {
        return R.layout.activity_about;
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

    @Event({R.id.back_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
