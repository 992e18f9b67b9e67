/*
 * Collects account, check code and the two passwords for sign-up and hands them to
 * RegisterPresenter, which reports back through the RegisterIView callbacks. Asking for a check
 * code sends the account text. On success, a countdown of 60 seconds with one-second ticks runs on
 * the get-code button, and onDestroy cancels it if one was started. A successful registration
 * shows the returned message and closes the screen, while each failure only shows its message.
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
import com.zenvavan.tellstory.presenter.RegisterPresenter;
import com.zenvavan.tellstory.utils.CountDownTimerUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements RegisterIView {

    private Context context;

    private RegisterIView registerIView;
    private RegisterPresenter registerPresenter;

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
    /**
     * Null until the first successful code request; onDestroy relies on that null check.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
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

    public void init() {
        context = this;

        titleTv.setText(getString(R.string.ra_title));

        // The presenter gets this activity as its view, so every result below arrives through
        // these callbacks.
        registerPresenter = new RegisterPresenter(context,this);
    }

    @Event({R.id.back_iv, R.id.get_check_code_tv,R.id.confirm_tv })
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.get_check_code_tv:
                displayTime = 10;
                // The account is sent as typed; this screen runs no checks of its own before the
                // request.
                registerPresenter.getCheckCode(accountEt.getText().toString());
                break;
            case R.id.confirm_tv:
                String account = accountEt.getText().toString();
                String checkCode = checkCodeEt.getText().toString();
                String password = passwordEt.getText().toString();
                String confirmPassword = confirmPasswordEt.getText().toString();

                // All four values go to the presenter as typed, and this screen does not compare
                // the two passwords itself.
                registerPresenter.register(account,checkCode,password,confirmPassword);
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
        ToastUtils.toast(context,message);

        // 60000 ms in total with a 1000 ms interval, shown on getCheckCodeTv. The timer is only
        // created once a code request succeeds, so a failed request leaves the button as it was.
        mCountDownTimerUtils = new CountDownTimerUtils(context,getCheckCodeTv,
                60000, 1000);
        mCountDownTimerUtils.start();
    }

    @Override
    public void getCheckCodeFailure(String message) {
        ToastUtils.toast(context,message);
    }

    @Override
    public void registerSucccess(String message) {
        ToastUtils.toast(context,message);

        // Closing here returns to the screen that opened registration.
        finish();
    }

    @Override
    public void registerFailure(String message) {
        ToastUtils.toast(context,message);
    }
}
