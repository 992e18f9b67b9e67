/*
 * Offers QQ and WeChat login through ShareSDK, or a switch to LoginActivity for account login. A
 * platform tap stores loginType and asks the platform for the user's info; when that arrives in
 * the shared listener, its icon, gender, name and token go to QuicklyLoginPresenter.login together
 * with that type. The presenter answers through loginSuccess, which opens MainActivity or
 * PerfectDataActivity depending on whether the profile is complete. As the start page after
 * logout, the screen hides its back button, and a second back press within 2 seconds ends the
 * process.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.iview.QuicklyLoginIView;
import com.zenvavan.tellstory.model.LoginModel;
import com.zenvavan.tellstory.presenter.QuicklyLoginPresenter;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 快捷登录（退出登录后的首页）：QQ、微信登录，或进入账号密码登录
 */
public class QuicklyLoginActivity extends BaseActivity implements QuicklyLoginIView {
    private Context context;

    @ViewInject(R.id.back_iv)//返回按钮
    private ImageView backIv;

    private long mExitTime;//退出
    private QuicklyLoginPresenter quicklyLoginPresenter;
    private int loginType;//1：qq 登录  2：微信登录

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickly_login);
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
     * 初始化
     */
    public void init() {
        context = this;
        backIv.setVisibility(View.GONE);
        quicklyLoginPresenter = new QuicklyLoginPresenter(context, this);
    }

    @Event({R.id.account_login_tv, R.id.qq_login_ll, R.id.weixin_login_ll})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.account_login_tv://账号密码登录
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.qq_login_ll://qq登录
                // loginType is set before showUser because the listener reads it later, when the
                // user info arrives.
                loginType = 1;
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(platformActionListener);
                qq.SSOSetting(false);
                // showUser(null) requests the authorized user's own info; the result comes back in
                // onComplete with ACTION_USER_INFOR.
                qq.showUser(null);
                break;
            case R.id.weixin_login_ll://微信登录
                loginType = 2;
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(platformActionListener);
                wechat.SSOSetting(false);
                wechat.showUser(null);
                break;

            default:
                break;
        }
    }

    /**
     * 退出判断
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or one more than 2000 ms after the last, only shows the hint and
            // records the time, while a press within 2000 ms calls System.exit(0); mExitTime
            // starts at 0, so the first press always shows the hint. For example presses 1500 ms
            // apart exit, while presses 2500 ms apart show the hint twice.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtils.toast(context, getString(R.string.common_exit_hint));
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so this activity is never finished by it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    public void loginSuccess(String message, LoginModel loginModel) {
        ToastUtils.toast(context, message);
        // is_perfect 1 means the profile is complete; any other value sends the user to fill it in
        // first.
        if (loginModel.getIs_perfect() == 1) {
            startActivity(new Intent(context, MainActivity.class));
        } else {
            startActivity(new Intent(context, PerfectDataActivity.class));
        }
        // Closed in both cases so that back from the next page does not return to this login
        // screen.
        finish();
    }

    @Override
    public void loginFailure(String message) {
        ToastUtils.toast(context, message);
    }

    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // Only the user-info action is handled; any other action completing on this listener
            // does nothing.
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                String userIcon = platDB.getUserIcon();
                String sex = platDB.getUserGender();
                String nickname = platDB.getUserName();
                String token = platDB.getToken();
                quicklyLoginPresenter.login(userIcon, sex, nickname, token, loginType);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };
}
