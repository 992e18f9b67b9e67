/*
 * Confirms and pays for either one story or a VIP class, chosen by the isVipPay extra, and also
 * serves as the WeChat SDK's entry for requests and results. init fills the order summary, either
 * from a StoryDetailModel extra or later from the presenter through getVipInfoSuccess. The confirm
 * button opens a bottom dialog where the user picks WeChat (payType 3) or Alipay (payType 2). The
 * presenter then creates the order and fetches pay data for that payType. WeChat pay data becomes
 * a PayReq sent through api, while Alipay runs a PayTask on a worker thread whose result reaches
 * mHandler, which opens BoughtActivity with url, name and sum when the status is 9000.
 */
package net.sourceforge.gallarel.wxapi;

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
import com.zenvavan.tellstory.activity.BoughtActivity;
import com.zenvavan.tellstory.constant.Constant;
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
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, PayIView {

    private IWXAPI api;
    private Context context;
    private PayPresenter payPresenter;
    @ViewInject(R.id.pay_tv)
    private TextView payTv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.picture_mriv)
    private MyRoundImageView pictureMriv;
    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.subtotal_tv)
    private TextView subtotalTv;
    @ViewInject(R.id.episode_number_tv)
    private TextView episodeNumberTv;
    private StoryDetailModel storyDetailModel;
    private int episodeNumber;
    private Dialog bottomDialog;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Set by the dialog's click handler before the order is created: 3 for WeChat, 2 for Alipay.
     * It is read in both order-success callbacks; while it is still 0, neither pay request is
     * made.
     */
    private int payType;
    private int userId;
    private DialogUtil dialogUtil;
    /**
     * url, name and sum hold the summary shown on screen, set by init or getVipInfoSuccess, and
     * are forwarded to BoughtActivity after a successful Alipay payment.
     */
    private String url;
    private String name;
    private String sum;
    /**
     * 0 means a single story is bought; any other value means a VIP class is bought, which changes
     * how init fills the summary and which order is created.
     */
    private int isVipPay;
    private int vipClassId;
    /**
     * Message code that links the Alipay worker thread's result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        x.view().inject(this);
        // init must run first because it sets context, which createWXAPI receives. init may
        // already have called finish(), yet the API is still created and the intent is still
        // handled afterwards.
        init();
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constant.WX_APP_ID);
        // Any exception from handleIntent is printed rather than thrown, so the screen stays open.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent to the newest intent before the API reads its result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Both message commands simply close the screen through goToShowMsg; any other request
        // type is ignored.
        Toast.makeText(this, "baseresp.getType2 = " + "", Toast.LENGTH_SHORT).show();
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToShowMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Toast.makeText(this, "baseresp.getType1 = " + resp.getType(), Toast.LENGTH_SHORT).show();
        // result maps the error code to a string resource that is always shown below. On ERR_OK
        // finish is also called, but the toast still appears because finish does not end this
        // method.
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                goToShowMsg();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    public void init() {
        context = this;
        titleTv.setText(getString(R.string.pa_title));
        // -1 when no user id is stored; it is passed unchanged to the presenter's order creation.
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        dialogUtil = new DialogUtil();
        payPresenter = new PayPresenter(context, this);
        isVipPay = getIntent().getIntExtra("isVipPay", 0);
        if (isVipPay == 0) {
            storyDetailModel = (StoryDetailModel) getIntent().getSerializableExtra("storyDetailModel");
            // A missing model on the story path means there is nothing to display or pay for.
            if (storyDetailModel == null) {
                // Started by the payment app with its result alone: onResp shows the result, and
                // there is no order to pay here.
                finish();
                return;
            }
            episodeNumber = getIntent().getIntExtra("episodeNumber", 0);
            // When there are no episodes the count line is hidden; otherwise, for example, 12
            // episodes read 共12集.
            if (episodeNumber == 0) {
                episodeNumberTv.setVisibility(View.GONE);
            }
            Glide.with(context.getApplicationContext()).load(storyDetailModel.getStore_banner()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureMriv);
            nameTv.setText(storyDetailModel.getStore_title());
            episodeNumberTv.setText("共" + episodeNumber + "集");
            // Price, subtotal and amount due all show the same original money; for 19.9 they read
            // ¥19.9, 小计：¥19.9 and 实付：¥19.9.
            priceTv.setText("¥" + storyDetailModel.getOriginal_money());
            subtotalTv.setText("小计：¥" + storyDetailModel.getOriginal_money());
            payTv.setText("实付：¥" + storyDetailModel.getOriginal_money());
            url = storyDetailModel.getStore_banner();
            name = storyDetailModel.getStore_title();
            sum = storyDetailModel.getOriginal_money();
        } else {
            // On the VIP path the summary arrives asynchronously, so url, name and sum stay unset
            // until getVipInfoSuccess runs. vipClassId falls back to 0 when the extra is absent.
            vipClassId = getIntent().getExtras().getInt("vipClassId", 0);
            payPresenter.getVipConfirmOrderData(vipClassId);
        }
    }

    @Event({R.id.back_iv, R.id.confirm_tv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.confirm_tv:
                // A new dialog is built on each confirm click and replaces the field, so
                // clickListener always dismisses the dialog created last.
                bottomDialog = new Dialog(context, R.style.BottomDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
                RelativeLayout weixinPayRl = (RelativeLayout) contentView.findViewById(R.id.weixin_pay_rl);
                RelativeLayout zhifubaoPayRl = (RelativeLayout) contentView.findViewById(R.id.zhifubao_pay_rl);
                TextView cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);
                weixinPayRl.setOnClickListener(clickListener);
                zhifubaoPayRl.setOnClickListener(clickListener);
                cancelTv.setOnClickListener(clickListener);
                bottomDialog.setContentView(contentView);
                // The layout params are read after setContentView has attached the view to the
                // dialog, and are then widened to the screen's full pixel width so the sheet spans
                // the bottom edge.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                contentView.setLayoutParams(layoutParams);
                bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                bottomDialog.setCanceledOnTouchOutside(true);
                bottomDialog.show();
                break;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two pay options differ only in payType; isVipPay picks a story order or a VIP
            // order. The dialog closes at once, and the outcome comes back through the presenter
            // callbacks below.
            switch (v.getId()) {
                case R.id.weixin_pay_rl:
                    payType = 3;
                    if (isVipPay == 0) {
                        payPresenter.createOrder(userId, storyDetailModel.getId());
                    } else {
                        payPresenter.createVipOrder(userId, vipClassId);
                    }
                    bottomDialog.dismiss();
                    break;
                case R.id.zhifubao_pay_rl:
                    payType = 2;
                    if (isVipPay == 0) {
                        payPresenter.createOrder(userId, storyDetailModel.getId());
                    } else {
                        payPresenter.createVipOrder(userId, vipClassId);
                    }
                    bottomDialog.dismiss();
                    break;
                case R.id.cancel_tv:
                    bottomDialog.dismiss();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the Map returned by payV2 on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(context, BoughtActivity.class);
                        // The bundle carries the summary fields so that BoughtActivity can show
                        // what was bought; this pay screen is then closed.
                        Bundle bundle = new Bundle();
                        bundle.putInt("isVipPay", isVipPay);
                        bundle.putString("url", url);
                        bundle.putString("name", name);
                        bundle.putString("sum", sum);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other status only shows a toast, so the screen stays open and the
                        // user can try paying again.
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void goToShowMsg() {
        // Closing the screen is the whole response to a WeChat message or a successful WeChat
        // payment.
        finish();
    }

    @Override
    public void showProgressDialog() {
        // Shown and dismissed by the presenter around its requests.
        dialogUtil.showProgressDialog(context, "加载中...");
    }

    @Override
    public void dismissProgressDialog() {
        dialogUtil.cancelProgressDialog();
    }

    @Override
    public void getVipInfoSuccess(VipConfirmOrderModel vipConfirmOrderModel) {
        // Fills the same views as the story path of init, but always hides the episode count.
        Glide.with(context.getApplicationContext()).load(vipConfirmOrderModel.getImg()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureMriv);
        nameTv.setText(vipConfirmOrderModel.getName());
        episodeNumberTv.setVisibility(View.GONE);
        priceTv.setText("¥" + vipConfirmOrderModel.getMoney());
        subtotalTv.setText("小计：¥" + vipConfirmOrderModel.getMoney());
        payTv.setText("实付：¥" + vipConfirmOrderModel.getMoney());
        url = vipConfirmOrderModel.getImg();
        name = vipConfirmOrderModel.getName();
        sum = vipConfirmOrderModel.getMoney();
    }

    @Override
    public void getVipInfoFailure(String message) {
        // Without VIP data there is nothing to pay, so the screen is closed.
        ToastUtils.toast(context, message);
        finish();
    }

    @Override
    public void createOrderSuccess(String orderId) {
        // payType chosen in the dialog routes the new order id to Alipay (2) or WeChat (3) pay
        // data.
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
        // Follows the same routing as createOrderSuccess, so story and VIP orders share one
        // payment path.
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
        // Copies the server's signed fields into a PayReq; sendReq hands it to WeChat, and the
        // result returns later as a WeChat intent handled by onResp.
        PayReq payReq = new PayReq();
        payReq.appId = weixinPayModel.getAppid();
        payReq.partnerId = weixinPayModel.getPartnerid();
        payReq.prepayId = weixinPayModel.getPrepayid();
        payReq.packageValue = weixinPayModel.getWeixinPackage();
        payReq.nonceStr = weixinPayModel.getNoncestr();
        payReq.timeStamp = weixinPayModel.getTimestamp();
        payReq.sign = weixinPayModel.getSign();
        api.sendReq(payReq);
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
                // payV2 waits for the Alipay flow to finish before returning its result map, so it
                // runs on this new thread rather than the main thread.
                PayTask alipay = new PayTask(WXPayEntryActivity.this);
                Map<String, String> result = alipay.payV2(data, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                // The result is tagged with SDK_PAY_FLAG so that mHandler's switch handles it.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void getZhifubaoPayInfoFailure(String message) {
        // Only a toast is shown, so the user can confirm and try again.
        ToastUtils.toast(context, message);
    }
}
