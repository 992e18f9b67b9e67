/*
 * Builds the account screen: the user's profile header, a row of shortcuts to other screens and a
 * banner ad. init asks MyPresenter for the user info when a user id is stored and always for the
 * ad. The presenter answers through getUserInfoSuccess and showAd, which keep userInfoModel and
 * adModel for the click handler. getEvent routes each tapped view to an activity. Some targets
 * depend on that stored state or on the login flag in SPUtils.
 */
package com.zenvavan.tellstory.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.CollectionActivity;
import com.zenvavan.tellstory.activity.LoginActivity;
import com.zenvavan.tellstory.activity.MyOrderActivity;
import com.zenvavan.tellstory.activity.MyPerfectDataActivity;
import com.zenvavan.tellstory.activity.OtherSeriesActivity;
import com.zenvavan.tellstory.activity.RecordActivity;
import com.zenvavan.tellstory.activity.SettingActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.activity.SubjectListActivity;
import com.zenvavan.tellstory.activity.SubmitFeedbackActivity;
import com.zenvavan.tellstory.activity.VipActivity;
import com.zenvavan.tellstory.activity.WebViewActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MyIView;
import com.zenvavan.tellstory.model.AdModel;
import com.zenvavan.tellstory.model.UserInfoModel;
import com.zenvavan.tellstory.presenter.MyPresenter;
import com.zenvavan.tellstory.utils.DialogUtil;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RoundImageView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyFragment extends BaseFragment implements MyIView {

    @ViewInject(R.id.picture_riv)
    private RoundImageView pictureRiv;

    @ViewInject(R.id.login_or_register_tv)
    private TextView loginOrRegisterTv;

    @ViewInject(R.id.user_info_ll)
    private LinearLayout userInfoLl;

    @ViewInject(R.id.class_tv)
    private TextView classTv;

    @ViewInject(R.id.nickname_tv)
    private TextView nicknameTv;

    @ViewInject(R.id.ad_iv)
    private ImageView adIv;

    private Context context;

    private MyPresenter myPresenter;

    private DialogUtil dialogUtil;
    private AdModel adModel;
    private UserInfoModel userInfoModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        x.view().inject(this, view);
        init();
        return view;
    }

    public void init() {
        context = getActivity();
        dialogUtil = new DialogUtil();
        // -1 is the fallback when no id is stored; then no profile is requested and the login link
        // keeps its layout state.
        int userId = SPUtils.getInt(Constant.USER_ID, -1);
        myPresenter = new MyPresenter(context, this);
        if (userId != -1) {
            myPresenter.getUserInfo(userId + "");
        }
        // The ad is requested whether or not a user id is stored.
        myPresenter.getAd();
    }

    @Event({R.id.buy_vip_ll, R.id.buy_order_ll, R.id.record_rl, R.id.perfect_info_ll,
            R.id.collection_ll, R.id.question_rl, R.id.setting_iv, R.id.login_or_register_tv,
            R.id.ad_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            // 购买VIP
            case R.id.buy_vip_ll:
                // userInfoModel is only set by getUserInfoSuccess, so without a stored id or
                // before the profile arrives this shows the common error toast. Only an is_vip of
                // "0" opens the purchase screen; any other value shows the hint instead.
                if (userInfoModel != null) {
                    if (userInfoModel.getIs_vip().equals("0")) {
                        startActivity(new Intent(context, VipActivity.class));
                    } else {
                        ToastUtils.toast(context, getString(R.string.mf_class_hint));
                    }
                } else {
                    ToastUtils.toast(context, getString(R.string.common_exception));
                }
                break;
            // 订单
            case R.id.buy_order_ll:
                startActivity(new Intent(context, MyOrderActivity.class));
                break;
            // 完善资料
            case R.id.perfect_info_ll:
                startActivity(new Intent(context, MyPerfectDataActivity.class));
                break;
            // 播放记录
            case R.id.record_rl:
                startActivity(new Intent(context, RecordActivity.class));
                break;
            // 收藏
            case R.id.collection_ll:
                startActivity(new Intent(context, CollectionActivity.class));
                break;
            // 问题反馈
            case R.id.question_rl:
                // Feedback checks the IS_LOGIN flag, not the loaded profile, and sends users who
                // are not logged in to the login screen.
                boolean isLogin = SPUtils.getBoolean(Constant.IS_LOGIN, false);
                if (isLogin) {
                    startActivity(new Intent(context, SubmitFeedbackActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            // 设置
            case R.id.setting_iv:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            // 登录/注册
            case R.id.login_or_register_tv:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            // 广告
            case R.id.ad_iv:
                Bundle bundle = new Bundle();
                // The ad type picks the target screen and its extras: 1 a story by id, 2 a series
                // by id and name, 3 a topic by id and title, 4 the href_url in the in-app web
                // view. Any other type does nothing. adModel is set by showAd, which also makes
                // the image visible.
                int type = adModel.getType();
                if (type == 1) {
                    Intent intent = new Intent(context, StoryDetailActivity.class);
                    bundle.putInt("storyId", adModel.getUrl_id());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type == 2) {
                    // 系列，传入id和名称
                    Intent intent = new Intent(context, OtherSeriesActivity.class);
                    bundle.putInt("seriesId", adModel.getUrl_id());
                    bundle.putString("seriesName", adModel.getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type == 3) {
                    // 专题，传入id和专题名称
                    Intent intent = new Intent(context, SubjectListActivity.class);
                    bundle.putInt("subjectId", adModel.getUrl_id());
                    bundle.putString("title", adModel.getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type == 4) {
                    // 外链，应用内打开，传入完整链接
                    Intent intent = new Intent(context, WebViewActivity.class);
                    bundle.putString("url", adModel.getHref_url());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Thin wrappers used by the MyIView progress callbacks below.
     */
    public void baseShowProgressDialog() {
        dialogUtil.showProgressDialog(context, "加载中...");
    }

    public void baseDismissProgressDialog() {
        dialogUtil.cancelProgressDialog();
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
    public void getUserInfoSuccess(UserInfoModel userInfoModel) {
        // Kept for the VIP check in getEvent; showing the info block and hiding the login link
        // marks the user as loaded.
        this.userInfoModel = userInfoModel;
        userInfoLl.setVisibility(View.VISIBLE);
        loginOrRegisterTv.setVisibility(View.GONE);
//        设置昵称
        if (StringUtils.isNotEmpty(userInfoModel.getNickname())) {
            nicknameTv.setText(userInfoModel.getNickname());
        } else {
            nicknameTv.setText("暂无昵称");
        }
//        设置头像
        if (StringUtils.isNotEmpty(userInfoModel.getHeadimg())) {
            // Glide is given the application context, so the load is not tied to this fragment's
            // lifecycle. The default user image is both placeholder and error image, and it is
            // also used when headimg is empty.
            Glide.with(context.getApplicationContext()).load(userInfoModel.getHeadimg()).asBitmap()
                    .centerCrop().placeholder(R.mipmap.user).error(R.mipmap.user).into(pictureRiv);
        } else {
            Glide.with(context.getApplicationContext()).load(R.mipmap.user).asBitmap()
                    .centerCrop().placeholder(R.mipmap.user).error(R.mipmap.user).into(pictureRiv);
        }

//        设置用户等级
        String userClass = userInfoModel.getIs_vip();
        // is_vip "0" to "3" map to the four class labels; any other value leaves classTv as it
        // was.
        if (userClass.equals("0")) {
            classTv.setText(getString(R.string.mf_class_1));
        } else if (userClass.equals("1")) {
            classTv.setText(getString(R.string.mf_class_2));
        } else if (userClass.equals("2")) {
            classTv.setText(getString(R.string.mf_class_3));
        } else if (userClass.equals("3")) {
            classTv.setText(getString(R.string.mf_class_4));
        }
    }

    @Override
    public void getUserInfoFailure(String message) {

    }

    @Override
    public void showAd(AdModel adModel) {
        this.adModel = adModel;
        String pictureUrl = adModel.getAd_url();
        // An empty ad_url hides the banner, but adModel is still stored.
        if (StringUtils.isEmpty(pictureUrl)) {
            adIv.setVisibility(View.GONE);
        } else {
            adIv.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(pictureUrl).asBitmap().centerCrop().into(adIv);
        }
    }
}
