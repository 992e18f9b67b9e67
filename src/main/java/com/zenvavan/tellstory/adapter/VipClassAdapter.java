/*
 * Lists the VIP membership types, one row each with picture, name and price, and starts
 * PayActivity when a row's buy button is tapped. The isVipPay flag given to the constructor goes
 * unchanged to PayActivity together with the chosen type's id. Rows are recycled through a
 * ViewHolder in the view's tag, and each bind installs a fresh click listener so the button buys
 * the type its row now shows.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.PayActivity;
import com.zenvavan.tellstory.model.VipClassModel;
import com.zenvavan.tellstory.presenter.VipClassPresenter;

import java.util.List;

/**
 * VIP会员类型列表的适配器：每行显示名称、价格和图片，购买进入 PayActivity（isVipPay、vipClassId）。
 * The presenter is taken as VipClassActivity passes it; the rows need none of its calls.
 */
public class VipClassAdapter extends BaseAdapter {

    private Context context;

    private List<VipClassModel> vipClassModels;

    /**
     * Copied into every PayActivity launch from this adapter under the key isVipPay.
     */
    private int isVipPay;

    public VipClassAdapter(Context context, List<VipClassModel> vipClassModels, VipClassPresenter vipClassPresenter, int isVipPay) {
        this.context = context;
        this.vipClassModels = vipClassModels;
        this.isVipPay = isVipPay;
    }

    @Override
    public int getCount() {
        return vipClassModels.size();
    }

    @Override
    public Object getItem(int position) {
        return vipClassModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not the VIP type ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below can capture this row's model.
        final VipClassModel vipClassModel = vipClassModels.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_vip_class, null);
            viewHolder.pictureIv = (ImageView) convertView.findViewById(R.id.picture_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            viewHolder.buyTv = (TextView) convertView.findViewById(R.id.buy_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Glide.with(context.getApplicationContext()).load(vipClassModel.getImg()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(viewHolder.pictureIv);
        viewHolder.nameTv.setText(vipClassModel.getName());
        // The price is the ¥ sign followed by the money value as it stands, with no formatting.
        viewHolder.moneyTv.setText("¥" + vipClassModel.getMoney());

        // 购买：PayActivity 按 vipClassId 加载会员订单信息
        viewHolder.buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isVipPay", isVipPay);
                // Only the flag and the type id are sent; name and price stay behind in this
                // adapter.
                bundle.putInt("vipClassId", vipClassModel.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView pictureIv;
        private TextView nameTv;
        private TextView moneyTv;
        private TextView buyTv;
    }
}
