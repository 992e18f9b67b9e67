/*
 * Resets a forgotten password in two steps: the user asks for a check code for an account, then
 * submits the account, the code and the new password twice. Both requests go through
 * ForgetPasswordPresenter, which answers through the getCheckCode and modify callbacks of
 * SubmitForgetPasswordIView. A successful code request starts a 60-second countdown on the
 * get-code button. A successful reset closes the screen.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.iview.RegisterIView;
import com.zenvavan.tellstory.iview.SubmitForgetPasswordIView;
import com.zenvavan.tellstory.presenter.ForgetPasswordPresenter;
import com.zenvavan.tellstory.utils.CountDownTimerUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetPasswordActivity extends BaseActivity implements SubmitForgetPasswordIView {
    private Context context;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.account_et)
    private EditText accountEt;
    @ViewInject(R.id.check_code_et)
    private EditText checkCodeEt;
    @ViewInject(R.id.password_et)
    private EditText passwordEt;
    @ViewInject(R.id.confirm_password_et)
    private EditText confirmPasswordEt;
    @ViewInject(R.id.get_check_code_tv)
    private TextView getCheckCodeTv;

    private int displayTime = 10;
    private ForgetPasswordPresenter forgetPasswordPresenter;
    private RegisterIView registerIView;
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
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
        // A countdown still running holds the get-code button and this screen until it ends.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
    }

    /**
     * 初始化
     */
    public void init() {
        context = this;
        titleTv.setText(getString(R.string.fpa_title));
        forgetPasswordPresenter = new ForgetPasswordPresenter(context,this);
    }

    @Event({R.id.back_iv, R.id.confirm_tv, R.id.get_check_code_tv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // The text of all four fields is passed exactly as typed; this screen does no checks
            // of its own and only shows the message sent back to modifyFailure.
            case R.id.confirm_tv:
                String account = accountEt.getText().toString();
                String checkCode = checkCodeEt.getText().toString();
                String password = passwordEt.getText().toString();
                String confirmPassword = confirmPasswordEt.getText().toString();
                forgetPasswordPresenter.find(account,checkCode,password,confirmPassword);
                break;
            case R.id.get_check_code_tv:
                displayTime = 10;
                // The countdown does not start here but only in getCheckCodeSucccess, so a failed
                // request leaves the button as it was.
                forgetPasswordPresenter.getCheckCode(accountEt.getText().toString());

                break;
            default:
                break;
        }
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
    public void getCheckCodeSucccess(String message) {
        ToastUtils.toast(context, message);
        // 60000 ms in 1000 ms steps gives 60 ticks shown on getCheckCodeTv. Each successful
        // request builds a new timer in this field.
        mCountDownTimerUtils = new CountDownTimerUtils(context, getCheckCodeTv, 60000L, 1000L);
        mCountDownTimerUtils.start();
    }

    @Override
    public void getCheckCodeFailure(String message) {
        // A failure only shows the message; no countdown is started.
        ToastUtils.toast(context,message);
    }

    @Override
    public void modifySucccess(String message) {
        ToastUtils.toast(context,message);
        // Closes the screen once the reset is accepted; a failure keeps the form and its contents
        // for another try.
        finish();
    }

    @Override
    public void modifyFailure(String message) {
        ToastUtils.toast(context,message);
    }
}
