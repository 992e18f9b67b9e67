/*
 * Password change form. On confirm it reads the account, old, new and confirm fields and passes
 * them, with the stored user id, to ModifyPasswordPresenter, which answers through
 * modifyPasswordSuccess or modifyPasswordFailure. No field is checked here; all four strings go on
 * as typed, empty ones included. Success toasts the message and closes the screen; failure toasts
 * it and keeps the typed text.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.ModifyPasswordIView;
import com.zenvavan.tellstory.presenter.ModifyPasswordPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @类说明: 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements ModifyPasswordIView {

    private Context context;
    private ModifyPasswordPresenter modifyPasswordPresenter;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.account_et)
    private EditText accountEt;

    @ViewInject(R.id.old_password_et)
    private EditText oldPasswordEt;

    @ViewInject(R.id.new_password_et)
    private EditText newPasswordEt;

    @ViewInject(R.id.confirm_password_et)
    private EditText confirmPasswordEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // 以注解形式自动注入控件
        x.view().inject(this);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    // 初始化
    public void init(){

        context = this;
        titleTv.setText(getString(R.string.mpa_title));
        // Created in init once context is set; the confirm click relies on it.
        modifyPasswordPresenter = new ModifyPasswordPresenter(context, this);
    }

    @Event({R.id.back_iv, R.id.confirm_tv})
    private void getEvent(View v){

        switch (v.getId()) {

            case R.id.back_iv:
                finish();
                break;

            case R.id.confirm_tv:

                // Read at click time, so the current stored id is used; -1 when none is stored.
                int userId = SPUtils.getInt(Constant.USER_ID, -1);
                String account = accountEt.getText().toString();
                String oldPassword = oldPasswordEt.getText().toString();
                String newPassword = newPasswordEt.getText().toString();
                String confirmPassword = confirmPasswordEt.getText().toString();

                // 修改密码
                modifyPasswordPresenter.modifyPassword(userId, account, oldPassword, newPassword, confirmPassword);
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
    public void modifyPasswordSuccess(String message) {

        ToastUtils.toast(context, message);

        // The toast is shown before finish, and it remains visible after the screen closes.
        finish();
    }

    @Override
    public void modifyPasswordFailure(String message) {

        ToastUtils.toast(context, message);
    }

}
