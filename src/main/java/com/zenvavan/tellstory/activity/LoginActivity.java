/*
 * Entry screen that signs a user in with an account and password, or through QQ or WeChat, and
 * links to registration and password reset. Password login passes the typed text to
 * LoginPresenter. Third-party login asks ShareSDK for the user's profile and hands icon, gender,
 * name, token and loginType to the same presenter. Both paths end in loginSuccess or loginFailure.
 * Success opens MainActivity or PerfectDataActivity and then closes this screen.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.iview.LoginIView;
import com.zenvavan.tellstory.model.LoginModel;
import com.zenvavan.tellstory.presenter.LoginPresenter;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements LoginIView{
    private Context context;

    @ViewInject(R.id.back_iv)//返回按钮
    private ImageView backIv;
    @ViewInject(R.id.title_tv)//title
    private TextView titleTv;
    @ViewInject(R.id.account_et)//账号
    private TextView accountEt;
    @ViewInject(R.id.password_et)//密码
    private TextView passwordEt;

    private long mExitTime;//退出
    private LoginPresenter loginPresenter;
    /**
     * Written just before a platform request and read back in onComplete. Both platforms share one
     * listener, so this field is the only thing that tells them apart there.
     */
    private int loginType;//1：qq 登录  2：微信登录

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
        titleTv.setText(getString(R.string.la_title));
        // The back icon is hidden; leaving this screen is handled by the hardware back key in
        // onKeyDown.
        backIv.setVisibility(View.GONE);
        loginPresenter = new LoginPresenter(context,this);
    }

    @Event({R.id.register_tv,R.id.forget_password_tv,R.id.login_tv,R.id.qq_login_ll,R.id.weixin_login_ll})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.register_tv://注册
                startActivity(new Intent(context,RegisterActivity.class));
                break;
            case R.id.forget_password_tv://忘记密码
                startActivity(new Intent(context,ForgetPasswordActivity.class));
                break;
            case R.id.login_tv://登录
                String account = accountEt.getText().toString();
                String password = passwordEt.getText().toString();
                loginPresenter.login(account,password);
                break;
            case R.id.qq_login_ll://qq登录
                loginType = 1;
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(platformActionListener);
                qq.SSOSetting(false);
                // showUser(null) asks the platform for the current user's own profile; the answer
                // arrives in platformActionListener.onComplete with the user-info action.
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
            // mExitTime starts at 0, so the first press always shows the hint. Example: a press at
            // time t records t. A second press at t + 1500 ms is within 2000 ms and calls
            // System.exit(0), while one at t + 2500 ms shows the hint again and records the new
            // time.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtils.toast(context, getString(R.string.common_exit_hint));
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the key, so the default back handling never finishes the
            // activity.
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
        ToastUtils.toast(context,message);
        // An is_perfect value of 1 goes to MainActivity; any other value goes to
        // PerfectDataActivity.
        if(loginModel.getIs_perfect()==1){
            startActivity(new Intent(context,MainActivity.class));
        }else{
            startActivity(new Intent(context,PerfectDataActivity.class));
        }

        // Finishing removes the login screen from the stack, so pressing back on the next screen
        // does not return here.
        finish();

    }

    @Override
    public void loginFailure(String message) {
        ToastUtils.toast(context,message);
    }

    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

            // Only the user-info action leads on to thirdLogin; any other action reaching
            // onComplete is ignored.
            if (action == Platform.ACTION_USER_INFOR){
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                String userIcon = platDB.getUserIcon();
                String sex = platDB.getUserGender();
                String nickname = platDB.getUserName();
                String token = platDB.getToken();

                loginPresenter.thirdLogin(userIcon,sex,nickname,token,loginType);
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
