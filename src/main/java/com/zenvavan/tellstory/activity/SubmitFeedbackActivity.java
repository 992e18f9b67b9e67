/*
 * Collects a phone number and feedback text and sends them, with the stored user id, through
 * SubmitFeedbackPresenter. The presenter reports back via submitSuccess, which shows the message
 * and closes the screen, or via submitFailure, which only shows the message so the entered text
 * stays for another try.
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
import com.zenvavan.tellstory.iview.SubmitFeedbackIView;
import com.zenvavan.tellstory.presenter.SubmitFeedbackPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提交反馈界面
 */

public class SubmitFeedbackActivity extends BaseActivity implements SubmitFeedbackIView {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.phone_et)
    private EditText phoneEt;
    @ViewInject(R.id.content_et)
    private EditText contentEt;
    private Context context;
    private SubmitFeedbackPresenter submitFeedbackPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_feebback);
        // Binds the annotated views and getEvent; context is set before init because init hands it
        // to the presenter.
        x.view().inject(this);
        context = this;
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

    public void init() {
        titleTv.setText(getString(R.string.sfa_title));
        submitFeedbackPresenter = new SubmitFeedbackPresenter(context, this);
    }

    /**
     * xUtils sends clicks on the back arrow and the submit button here.
     */
    @Event(value = {R.id.back_iv, R.id.submit_tv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.submit_tv:
                // Reads -1 when no user id has been saved; the value is passed on as it is.
                int userId = SPUtils.getInt(Constant.USER_ID, -1);
                // Both fields are read as typed, untrimmed, at the moment of the tap.
                String phone = phoneEt.getText().toString();
                String content = contentEt.getText().toString();
                submitFeedbackPresenter.submitFeedback(userId, phone, content);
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
    public void submitSuccess(String message) {
        ToastUtils.toast(context, message);
        finish();
    }

    @Override
    public void submitFailure(String message) {
        // The screen stays open with the inputs intact.
        ToastUtils.toast(context,message);
    }
}
