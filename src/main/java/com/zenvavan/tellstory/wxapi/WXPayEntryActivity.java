/*
 * Shows the outcome of a WeChat payment in a screen built from the activity_bought layout.
 * onCreate and onNewIntent hand the incoming intent to the WeChat API, which calls back onResp
 * with the result code. On ERR_OK the purchased item's picture, name and amount are read back from
 * SPUtils and shown. Any other code shows a failure toast and closes the screen. The finish button
 * posts a BuyFinishEvent on the default EventBus before closing.
 */
package com.zenvavan.tellstory.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.event.BuyFinishEvent;
import com.zenvavan.tellstory.utils.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Context context;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.sum_tv)
    private TextView sumTv;
    @ViewInject(R.id.picture_mriv)
    private ImageView pictureMriv;
    private String url;
    private String name;
    private String sum;
    private int isVipPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bought);
        // Views must be injected before handleIntent below, because onResp can run from it, and
        // showMes writes into nameTv, sumTv and pictureMriv.
        x.view().inject(this);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("3333");
    }

    /**
     * Reads the keys url, name and sum from SPUtils, each falling back to an empty string; for a
     * stored sum of 9.9 the amount line reads ¥9.9元.
     */
    private void showMes() {
        context = this;
        url = SPUtils.getString("url", "");
        name = SPUtils.getString("name", "");
        sum = SPUtils.getString("sum", "");

        Glide.with(context.getApplicationContext()).load(url).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureMriv);
        nameTv.setText(name);
        sumTv.setText("¥" + sum + "元");
    }

    /**
     * 支付失败 则跳转回到原页面
     */
    private void payFailure() {
        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Event(R.id.finish_tv)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.finish_tv:
                EventBus.getDefault().post(new BuyFinishEvent("1"));
                finish();
                break;
        }
    }

    /**
     * setIntent keeps getIntent pointing at the newest intent, and each new intent is handed to
     * the API so that its result is handled too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("11111");
        // Only ERR_OK shows the item; cancel, denied, unsupported and every other code all end in
        // payFailure.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                showMes();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                payFailure();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                payFailure();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                payFailure();
                break;
            default:
                payFailure();
                break;
        }
    }
}
