/*
 * Reuses the profile form of PerfectDataActivity to edit an existing profile: init loads the
 * user's info through MyPerfectDataPresenter instead of the base presenter, and the submit and
 * upload hooks go through it too. The loaded values prefill the form, and a successful save only
 * closes the screen rather than opening the main page.
 */
package com.zenvavan.tellstory.activity;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyPerfectDataIView;
import com.zenvavan.tellstory.model.UserInfoModel;
import com.zenvavan.tellstory.presenter.MyPerfectDataPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;

/**
 * 我的 - 完善资料：先载入用户资料，修改头像、昵称、年龄、生日，提交成功后关闭
 */
public class MyPerfectDataActivity extends PerfectDataActivity implements MyPerfectDataIView {

    private MyPerfectDataPresenter myPerfectDataPresenter;

    // 初始化
    @Override
    public void init() {
        // The base init is not called, so the base class's presenter stays unset; every submit and
        // upload here goes through the overrides below.
        context = this;
        myPerfectDataPresenter = new MyPerfectDataPresenter(context, this);
        // 获取用户资料
        myPerfectDataPresenter.getUserInfo(SPUtils.getInt(Constant.USER_ID, -1));
    }

    @Override
    protected void submit(String picture, String nickname, String age, String birthday) {
        myPerfectDataPresenter.perfectData(picture, nickname, age, birthday);
    }

    @Override
    protected void upload(String thumb) {
        myPerfectDataPresenter.uploadPicture(thumb);
    }

    @Override
    public void perfectDataSuccess(String message) {
        ToastUtils.toast(context, message);
        finish();
    }

    @Override
    public void getUserInfoSuccess(UserInfoModel userInfoModel) {
        // The stored picture url is kept, so the profile can be sent again without a new upload.
        pictureUrl = userInfoModel.getHeadimg();
        if (StringUtils.isNotEmpty(pictureUrl)) {
            Glide.with(context.getApplicationContext()).load(pictureUrl).asBitmap()
                    .centerCrop().placeholder(R.mipmap.user).error(R.mipmap.user).into(pictureRiv);
        }
        nicknameEt.setText(userInfoModel.getNickname());
        ageEt.setText(userInfoModel.getAge());
        birthdayTv.setText(userInfoModel.getBirthday());
    }

    @Override
    public void getUserInfoFailure(String message) {
        ToastUtils.toast(context, message);
    }
}
