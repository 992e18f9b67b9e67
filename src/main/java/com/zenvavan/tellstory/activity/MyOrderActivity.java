/*
 * Order screen with three tabs (all, completed, unpaid), each a fragment placed in R.id.fragment.
 * A tab click first sets the chosen title to red and the other two to black_2, shows only the
 * chosen underline, then runs the open method. That method hides the other two fragments and adds
 * or shows its own in one transaction. init reuses fragments restored by tag and opens the all tab
 * without touching colours or underlines, so the first look comes from the layout.
 */
package com.zenvavan.tellstory.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.fragment.AllOrderFragment;
import com.zenvavan.tellstory.fragment.CompleteOrderFragment;
import com.zenvavan.tellstory.fragment.NotPayFragment;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @类说明: 我的订单
 */
public class MyOrderActivity extends BaseActivity {

    /**
     * Each order fragment stays null until its tab is first opened or restored in init; null makes
     * the open method add instead of show.
     */
    private AllOrderFragment allOrderFragment;
    private CompleteOrderFragment completeOrderFragment;
    private NotPayFragment notPayFragment;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.all_order_tv)
    private TextView allOrderTv;

    @ViewInject(R.id.complete_order_tv)
    private TextView completeOrderTv;

    @ViewInject(R.id.not_pay_order_tv)
    private TextView notPayOrderTv;

    @ViewInject(R.id.all_order_view)
    private View allOrderView;

    @ViewInject(R.id.complete_order_view)
    private View completeOrderView;

    @ViewInject(R.id.not_pay_order_view)
    private View notPayOrderView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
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

        titleTv.setText(getString(R.string.moa_title));

        // When the activity is recreated, e.g. on screen rotation, the fragment manager has
        // restored the lists opened before. They are found by tag, so they are hidden and shown
        // again instead of having new ones added on top.
        FragmentManager fragmentManager = getFragmentManager();
        allOrderFragment = (AllOrderFragment) fragmentManager.findFragmentByTag("all");
        completeOrderFragment = (CompleteOrderFragment) fragmentManager.findFragmentByTag("complete");
        notPayFragment = (NotPayFragment) fragmentManager.findFragmentByTag("notPay");

        openAllOrder();
    }

    /**
     * back_iv closes the screen; the three layouts switch tabs.
     */
    @Event({R.id.back_iv, R.id.all_order_rl, R.id.complete_order_rl, R.id.not_pay_order_rl})
    private void getEvent(View v){

        switch (v.getId()) {

            case R.id.back_iv:
                finish();
                break;

            case R.id.all_order_rl:

                // Colours are set before the fragment switch, and each case sets all three titles,
                // so only the chosen one is red.
                allOrderTv.setTextColor(getResources().getColor(R.color.red));
                completeOrderTv.setTextColor(getResources().getColor(R.color.black_2));
                notPayOrderTv.setTextColor(getResources().getColor(R.color.black_2));

                // Exactly one underline view is visible after each case.
                allOrderView.setVisibility(View.VISIBLE);
                completeOrderView.setVisibility(View.GONE);
                notPayOrderView.setVisibility(View.GONE);

                openAllOrder();
                break;

            case R.id.complete_order_rl:

                allOrderTv.setTextColor(getResources().getColor(R.color.black_2));
                completeOrderTv.setTextColor(getResources().getColor(R.color.red));
                notPayOrderTv.setTextColor(getResources().getColor(R.color.black_2));

                allOrderView.setVisibility(View.GONE);
                completeOrderView.setVisibility(View.VISIBLE);
                notPayOrderView.setVisibility(View.GONE);

                openCompleteOrder();
                break;

            case R.id.not_pay_order_rl:

                allOrderTv.setTextColor(getResources().getColor(R.color.black_2));
                completeOrderTv.setTextColor(getResources().getColor(R.color.black_2));
                notPayOrderTv.setTextColor(getResources().getColor(R.color.red));

                allOrderView.setVisibility(View.GONE);
                completeOrderView.setVisibility(View.GONE);
                notPayOrderView.setVisibility(View.VISIBLE);

                openNotPayOrder();
                break;
        }
    }

    /**
     * 全部订单
     */
    private void openAllOrder(){

        // Only fragments that are not hidden yet are hidden. The target is added to
        // R.id.fragment once and shown on later clicks, so a repeated click on the current tab
        // only shows it again.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(completeOrderFragment != null && !completeOrderFragment.isHidden()){
            fragmentTransaction.hide(completeOrderFragment);
        }
        if(notPayFragment != null && !notPayFragment.isHidden()){
            fragmentTransaction.hide(notPayFragment);
        }

        // Assigned before commit, which only schedules the work, so a quick second click shows
        // this fragment instead of adding a duplicate.
        if(allOrderFragment == null){
            // 如果AllOrderFragment为空，则创建一个并添加到界面上
            allOrderFragment = new AllOrderFragment();
            // "all" must match the tag init looks up after recreation.
            fragmentTransaction.add(R.id.fragment, allOrderFragment, "all");
        } else{
            // 如果AllOrderFragment不为空，则直接将它显示出来
            fragmentTransaction.show(allOrderFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * 已完成
     */
    private void openCompleteOrder(){

        // Same steps as openAllOrder, with the completed list as the target.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(allOrderFragment != null && !allOrderFragment.isHidden()){
            fragmentTransaction.hide(allOrderFragment);
        }
        if(notPayFragment != null && !notPayFragment.isHidden()){
            fragmentTransaction.hide(notPayFragment);
        }

        if(completeOrderFragment == null){
            // 如果CompleteOrderFragment为空，则创建一个并添加到界面上
            completeOrderFragment = new CompleteOrderFragment();
            // "complete" must match the tag init looks up.
            fragmentTransaction.add(R.id.fragment, completeOrderFragment, "complete");
        } else{
            // 如果CompleteOrderFragment不为空，则直接将它显示出来
            fragmentTransaction.show(completeOrderFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * 未付款
     */
    private void openNotPayOrder(){

        // Same steps as openAllOrder, with the unpaid list as the target.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 隐藏其他界面
        if(allOrderFragment != null && !allOrderFragment.isHidden()){
            fragmentTransaction.hide(allOrderFragment);
        }
        if(completeOrderFragment != null && !completeOrderFragment.isHidden()){
            fragmentTransaction.hide(completeOrderFragment);
        }

        if(notPayFragment == null){
            // 如果NotPayFragment为空，则创建一个并添加到界面上
            notPayFragment = new NotPayFragment();
            // "notPay" must match the tag init looks up.
            fragmentTransaction.add(R.id.fragment, notPayFragment, "notPay");
        } else{
            // 如果NotPayFragment不为空，则直接将它显示出来
            fragmentTransaction.show(notPayFragment);
        }

        // Commits the hides and the add or show together, so only the target list is left visible.
        fragmentTransaction.commit();
    }

}
