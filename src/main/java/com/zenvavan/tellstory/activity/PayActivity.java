/*
 * Shows a confirm-order screen for either an album purchase or a VIP membership, chosen by the
 * isVipPay extra. Album details come from a StoryDetailModel in the intent, while VIP details are
 * requested from PayPresenter and filled in by getVipInfoSuccess. Confirm opens a bottom dialog
 * whose choice sets payType and creates an order, and the order callbacks then ask for WeChat or
 * Alipay payment data for that order id. WeChat goes out through IWXAPI after url, name and sum
 * are saved to shared preferences. Alipay runs PayTask on a worker thread and posts the result to
 * mHandler, which opens BoughtActivity on success.
 */
package com.zenvavan.tellstory.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.event.BuyFinishEvent;
import com.zenvavan.tellstory.iview.PayIView;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.model.VipConfirmOrderModel;
import com.zenvavan.tellstory.model.WeixinPayModel;
import com.zenvavan.tellstory.presenter.PayPresenter;
import com.zenvavan.tellstory.utils.DialogUtil;
import com.zenvavan.tellstory.utils.PayResult;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.MyRoundImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * des:支付页面
 */
public class PayActivity extends Activity implements PayIView {
    /**
     * Tags the Alipay result message so handleMessage can tell it apart; it is the only case
     * handled there.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.picture_mriv)
    private MyRoundImageView pictureMriv;//专辑封面(圆角
    @ViewInject(R.id.name_tv)
    private TextView nameTv;//专辑名称
    @ViewInject(R.id.episode_number_tv)
    private TextView episodeNumberTv;//专辑集数
    @ViewInject(R.id.price_tv)
    private TextView priceTv;//专辑价格
    @ViewInject(R.id.subtotal_tv)
    private TextView subtotalTv;//小计
    @ViewInject(R.id.pay_tv)
    private TextView payTv;//实付
    private Context context;//上下文
    private StoryDetailModel storyDetailModel;//专辑数据
    private int userId;//用户id
    private PayPresenter payPresenter;//支付管理类
    private int episodeNumber;//专辑集数
    private int payType;//支付方式
    private Dialog bottomDialog;//选择支付方式弹框
    private DialogUtil dialogUtil;//加载进度ui
    private IWXAPI api;//微信支付
    /**
     * 0 means an album purchase and any other value a membership; it is read once in init and also
     * passed on to BoughtActivity.
     */
    private int isVipPay;//是否是会员支付
    private int vipClassId;//会员类型id
    private String url;//封面地址
    private String name;//名称
    /**
     * url, name and sum are filled in init for albums or in getVipInfoSuccess for VIP, and are
     * read by both payment paths; for VIP they stay null until that callback arrives.
     */
    private String sum;//金额
    //支付宝支付
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(context, BoughtActivity.class);
                        // The result screen receives the same four values shown here; finish then
                        // removes the pay screen from the back stack.
                        Bundle bundle = new Bundle();
                        bundle.putInt("isVipPay",isVipPay);
                        bundle.putString("url", url);
                        bundle.putString("name", name);
                        bundle.putString("sum", sum);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(context,"支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        x.view().inject(this);

        init();

        // Created after init, which does not use it; only getWeixinPayInfoSuccess reads it.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, but init is not run again, so the views still show the data
        // from the first intent.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in init; without it the bus would keep a reference to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    public void init() {
        context = this;

        titleTv.setText(this.getString(R.string.pa_title));

        //注册EventBus
        EventBus.getDefault().register(this);

        //获取用户的id
        userId = SPUtils.getInt(Constant.USER_ID, -1);

        //新建加载进度ui
        dialogUtil = new DialogUtil();

        //新建支付管理类
        payPresenter = new PayPresenter(context, this);

        // The launching intent must carry extras, since getExtras() is used without a null check
        // here and below.
        isVipPay = getIntent().getExtras().getInt("isVipPay", 0);
        if (isVipPay == 0) {
            //获取专辑数据
            storyDetailModel = (StoryDetailModel) getIntent().getExtras().getSerializable("storyDetailModel");

            episodeNumber = getIntent().getExtras().getInt("episodeNumber", 0);

            // With 0 the count row is hidden, though its text is still set below.
            if (episodeNumber == 0) {
                episodeNumberTv.setVisibility(View.GONE);
            }

            //专辑封面
            Glide.with(context.getApplicationContext())
                    .load(storyDetailModel.getStore_banner())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture).into(pictureMriv);

            //专辑名称
            nameTv.setText(storyDetailModel.getStore_title());

            //专辑集数
            episodeNumberTv.setText("共" + episodeNumber + "集");

            //单价
            priceTv.setText("¥" + storyDetailModel.getOriginal_money());

            //小计
            subtotalTv.setText("小计：¥" + storyDetailModel.getOriginal_money());

            //实付
            payTv.setText("实付：¥" + storyDetailModel.getOriginal_money());

            url = storyDetailModel.getStore_banner();
            name = storyDetailModel.getStore_title();
            // sum is kept as the string the model returns and shown after a currency sign.
            sum = storyDetailModel.getOriginal_money();
        } else {
            vipClassId = getIntent().getExtras().getInt("vipClassId", 0);

            // The views stay empty until getVipInfoSuccess fills them; getVipInfoFailure closes
            // the screen instead.
            payPresenter.getVipConfirmOrderData(vipClassId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BuyFinishEvent event) {
        // Only "1" closes the screen; getIsFinish must not be null, as equals is called on it.
        if (event.getIsFinish().equals("1")) {
            finish();
        }
    }

    /**
     * Each choice sets payType before creating the order, because createOrderSuccess, which
     * PayPresenter calls for album and VIP orders alike, reads it to pick the pay channel.
     * 3 is WeChat and 2 is Alipay.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //微信支付
                case R.id.weixin_pay_rl:
                    payType = 3;

                    if (isVipPay == 0) {
                        // storyDetailModel is set only when isVipPay is 0, so only the album
                        // branch touches it.
                        payPresenter.createOrder(userId, storyDetailModel.getId());
                    } else {
                        payPresenter.createVipOrder(userId, vipClassId);
                    }

                    // The dialog closes at once; the order result arrives later through
                    // createOrderSuccess or createVipOrderSuccess.
                    bottomDialog.dismiss();
                    break;
                //支付宝支付
                case R.id.zhifubao_pay_rl:
                    payType = 2;

                    if (isVipPay == 0) {
                        payPresenter.createOrder(userId, storyDetailModel.getId());
                    } else {
                        payPresenter.createVipOrder(userId, vipClassId);
                    }

                    bottomDialog.dismiss();
                    break;
                //取消
                case R.id.cancel_tv:
                    bottomDialog.dismiss();
                    break;
            }
        }
    };

    @Event(value = {R.id.back_iv, R.id.confirm_tv})
    private void getEvent(View view) {
        switch (view.getId()) {
            //返回上一页
            case R.id.back_iv:
                finish();
                break;
            //确认
            case R.id.confirm_tv:
                // A new dialog is built on each confirm tap and bottomDialog points to the latest,
                // which is the one clickListener dismisses.
                bottomDialog = new Dialog(context, R.style.BottomDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
                RelativeLayout weixinPayRl = (RelativeLayout) contentView.findViewById(R.id.weixin_pay_rl);
                RelativeLayout zhifubaoPayRl = (RelativeLayout) contentView.findViewById(R.id.zhifubao_pay_rl);
                TextView cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);

                weixinPayRl.setOnClickListener(clickListener);
                zhifubaoPayRl.setOnClickListener(clickListener);
                cancelTv.setOnClickListener(clickListener);

                bottomDialog.setContentView(contentView);
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                // Makes the sheet span the full screen width; the layout params exist only after
                // setContentView has attached contentView.
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                contentView.setLayoutParams(layoutParams);
                bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                bottomDialog.setCanceledOnTouchOutside(true);
                bottomDialog.show();
                break;

            default:
                break;
        }
    }

    private void goToShowMsg() {
        finish();
    }

    @Override
    public void showProgressDialog() {
        dialogUtil.showProgressDialog(context, "加载中...");
    }

    @Override
    public void dismissProgressDialog() {
        dialogUtil.cancelProgressDialog();
    }

    @Override
    public void getVipInfoSuccess(VipConfirmOrderModel vipConfirmOrderModel) {
        //专辑封面
        Glide.with(context.getApplicationContext())
                .load(vipConfirmOrderModel.getImg())
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture).into(pictureMriv);

        //专辑名称
        nameTv.setText(vipConfirmOrderModel.getName());

        //专辑集数
        episodeNumberTv.setVisibility(View.GONE);

        //单价
        priceTv.setText("¥" + vipConfirmOrderModel.getMoney());

        //小计
        subtotalTv.setText("小计：¥" + vipConfirmOrderModel.getMoney());

        //实付
        payTv.setText("实付：¥" + vipConfirmOrderModel.getMoney());

        url = vipConfirmOrderModel.getImg();
        name = vipConfirmOrderModel.getName();
        sum = vipConfirmOrderModel.getMoney();
    }

    @Override
    public void getVipInfoFailure(String message) {
        ToastUtils.toast(context, message);
        finish();
    }

    @Override
    public void createOrderSuccess(String orderId) {
        // Any other payType, such as 0 before a choice is made, starts no payment.
        if (payType == 2) {
            payPresenter.getZhifubaoPayInfo(orderId);
        } else if (payType == 3) {
            payPresenter.getWeixinPayInfo(orderId);
        }
    }

    @Override
    public void createOrderFailure(String message) {
        ToastUtils.toast(context, message);
    }

    @Override
    public void createVipOrderSuccess(String orderId) {
        // Routed the same way as album orders, so both kinds of order reach the same two payment
        // requests.
        if (payType == 2) {
            payPresenter.getZhifubaoPayInfo(orderId);
        } else if (payType == 3) {
            payPresenter.getWeixinPayInfo(orderId);
        }
    }

    @Override
    public void createVipOrderFailure(String message) {
        ToastUtils.toast(context, message);
    }

    @Override
    public void getWeixinPayInfoSuccess(WeixinPayModel weixinPayModel) {
        // Unlike the Alipay path, nothing here passes these values in an intent; they are saved to
        // shared preferences before the request leaves the app.
        SPUtils.putString("url", url);
        SPUtils.putString("name", name);
        SPUtils.putString("sum", sum);

        PayReq req = new PayReq();

        // Every field is copied unchanged from the server's answer, because the sign arrives
        // computed together with them.
        req.appId = weixinPayModel.getAppid();
        req.partnerId = weixinPayModel.getPartnerid();
        req.prepayId = weixinPayModel.getPrepayid();
        req.packageValue = weixinPayModel.getWeixinPackage();
        req.nonceStr = weixinPayModel.getNoncestr();
        req.timeStamp = weixinPayModel.getTimestamp();
        req.sign = weixinPayModel.getSign();

        api.sendReq(req);
    }

    @Override
    public void getWeixinPayInfoFailure(String message) {
        ToastUtils.toast(context, message);
    }

    @Override
    public void getZhifubaoPayInfoSuccess(final String data) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                // payV2 blocks until the user finishes paying, which is why it runs on payThread;
                // true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(data, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending to mHandler moves the result back to the main thread for the UI work in
                // handleMessage.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void getZhifubaoPayInfoFailure(String message) {
        ToastUtils.toast(context, message);
    }
}
