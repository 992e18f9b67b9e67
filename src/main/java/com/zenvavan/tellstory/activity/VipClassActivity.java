/*
 * Shows the VIP membership plans and lets the presenter load them. init reads the "isVipPay" flag
 * from the launching intent, creates a VipClassPresenter with this activity as its VipClassIView,
 * and requests the plans. The presenter reports back through the view callbacks: progress dialog
 * show and dismiss, getDataSuccess to fill the list, and getDataFailure to toast the message.
 * onResume and onPause report the screen to Umeng analytics.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.VipClassAdapter;
import com.zenvavan.tellstory.iview.VipClassIView;
import com.zenvavan.tellstory.model.VipClassModel;
import com.zenvavan.tellstory.presenter.VipClassPresenter;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * vip会员购买界面
 */

public class VipClassActivity extends BaseActivity implements VipClassIView{

    private Context context;
    // 是否购买会员
    private int isVipPay;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.list_view)
    private ListView listView;

    private VipClassPresenter vipClassPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_class);

        x.view().inject(this);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // MobclickAgent.onResume and onPause are called as a pair so the analytics library can
        // time this screen.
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
    public void init () {
        context = this;

        titleTv.setText(this.getString(R.string.va_title));

        // "isVipPay" defaults to 0 when the key is absent. The intent must still carry an extras
        // bundle, because getExtras() returns null without one and this call would then throw.
        isVipPay = this.getIntent().getExtras().getInt("isVipPay", 0);

        // The presenter gets this activity as its view, so getVipClass's results arrive in
        // getDataSuccess or getDataFailure below.
        vipClassPresenter = new VipClassPresenter(context, this);
        vipClassPresenter.getVipClass();
    }

    @Event(value = {R.id.back_iv})
    private void getEvent (View view) {

        switch (view.getId()) {
            // 返回
            case R.id.back_iv:

                finish();

                break;
        }
    }

    /**
     * 显示dialog
     */
    @Override
    public void showProgressDialog() {
        this.baseShowProgressDialog();
    }

    /**
     * 取消dialog
     */
    @Override
    public void dismissProgressDialog() {
        this.baseDismissProgressDialog();
    }

    /**
     * 获取数据成功
     */
    @Override
    public void getDataSuccess(List<VipClassModel> vipClassModels) {
        // Each successful load installs a new adapter over the given list and hands it the
        // presenter and the isVipPay flag read in init.
        listView.setAdapter(new VipClassAdapter(context, vipClassModels, vipClassPresenter, isVipPay));
    }

    /**
     * 获取数据失败
     */
    @Override
    public void getDataFailure(String mess) {
        ToastUtils.toast(context, mess);
    }
}
