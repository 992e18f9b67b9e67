/*
 * Settings screen whose rows open other screens. Changing the password and sending feedback first
 * check the stored IS_LOGIN flag and send the user to LoginActivity when it is false. The exit row
 * logs out by clearing the login flag and user id, then starts QuicklyLoginActivity in a new task
 * with the old task cleared.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文件描述：设置界面
 */
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        x.view().inject(this);
        // Set before init so the click handler can use it to build intents.
        context=this;
        init();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void init() {
        titleTv.setText(getString(R.string.sa_title));
    }


    @Event({R.id.back_iv,R.id.modify_password_rl, R.id.exit_tv, R.id.about_rl, R.id.cooperation_rl,R.id.submit_feedback_rl})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.modify_password_rl:
                // IS_LOGIN is read as false when it has never been stored.
                if(SPUtils.getBoolean(Constant.IS_LOGIN,false)){
                    startActivity(new Intent(context,ModifyPasswordActivity.class));
                }else{
                    startActivity(new Intent(context,LoginActivity.class));
                }
                break;
            case R.id.submit_feedback_rl:
                if(SPUtils.getBoolean(Constant.IS_LOGIN,false)){
                    startActivity(new Intent(context,SubmitFeedbackActivity.class));
                }else{
                    startActivity(new Intent(context,LoginActivity.class));
                }
                break;
            case R.id.about_rl:
                startActivity(new Intent(context,AboutActivity.class));
                break;
            case R.id.cooperation_rl:
                startActivity(new Intent(context,CooperationActivity.class));
                break;
            case R.id.exit_tv:
                // Writes back the same defaults used when these keys are read: not logged in, user
                // id -1.
                SPUtils.putBoolean(Constant.IS_LOGIN,false);
                SPUtils.putInt(Constant.USER_ID,-1);
                Intent intent=new Intent(context,QuicklyLoginActivity.class);
                // CLEAR_TASK with NEW_TASK finishes every activity in the current task, including
                // this one, so Back cannot return to the logged-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }



}
