/*
 * Binds a list of OrderModel rows to a ListView, inflating one adapter_all_order row per item and
 * reusing recycled rows through a ViewHolder kept in the row's tag. The adapter reads the list it
 * was given by reference, so a caller that changes that list must call notifyDataSetChanged for
 * the view to follow.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.model.OrderModel;

import java.util.List;

/**
 * 订单列表的适配器（全部、已完成、未付款三个订单页共用）：每行显示名称、订单号、金额、状态和下单时间。
 */
public class AllOrderAdapter extends BaseAdapter {

    private Context context;

    private List<OrderModel> orderModels;

    public AllOrderAdapter(Context context, List<OrderModel> orderModels) {
        this.context = context;
        this.orderModels = orderModels;
    }

    @Override
    public int getCount() {
        return orderModels.size();
    }

    @Override
    public Object getItem(int position) {
        return orderModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderModel orderModel = orderModels.get(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // five TextViews are looked up once and cached in the tag; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the row root's layout params from XML are not
            // applied against the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_all_order, null);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.orderSnTv = (TextView) convertView.findViewById(R.id.order_sn_tv);
            viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            viewHolder.createTimeTv = (TextView) convertView.findViewById(R.id.create_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTv.setText(orderModel.getName());
        viewHolder.orderSnTv.setText("订单号：" + orderModel.getOrder_sn());
        viewHolder.moneyTv.setText("¥" + orderModel.getMoney());
        // status 1 未支付，2 已支付
        if (orderModel.getStatus() == 2) {
            viewHolder.statusTv.setText("已支付");
        } else {
            viewHolder.statusTv.setText("未支付");
        }
        viewHolder.createTimeTv.setText(orderModel.getCreate_time());

        return convertView;
    }

    private class ViewHolder {
        private TextView nameTv;
        private TextView orderSnTv;
        private TextView moneyTv;
        private TextView statusTv;
        private TextView createTimeTv;
    }
}
