/*
 * Binds a list of MessageModel objects to rows of adapter_message: getCount and getItem read the
 * list passed in, and getView fills title, content, time and the unread mark. Rows are recycled
 * through a ViewHolder kept in each row's tag, so findViewById runs only when a row is first
 * inflated. The adapter keeps the caller's list itself, not a copy, so changes to it show after
 * notifyDataSetChanged.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.model.MessageModel;

import java.util.List;

/**
 * 消息列表适配器：标题、内容、时间，未读的消息显示"未读"标记
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;

    private List<MessageModel> messageModels;

    public MessageAdapter(Context context, List<MessageModel> messageModels) {
        this.context = context;
        this.messageModels = messageModels;
    }

    @Override
    public int getCount() {
        return messageModels.size();
    }

    @Override
    public Object getItem(int position) {
        return messageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageModel messageModel = messageModels.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message, null);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.unreadTv = (TextView) convertView.findViewById(R.id.unread_tv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTv.setText(messageModel.getTitle());
        viewHolder.contentTv.setText(messageModel.getContent());
        viewHolder.timeTv.setText(messageModel.getCreate_time());
        // is_read 0 is unread, 1 is read.
        if (messageModel.getIs_read() == 0) {
            // Both branches set visibility because a recycled row may still carry the previous
            // message's state.
            viewHolder.unreadTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView titleTv;
        private TextView unreadTv;
        private TextView contentTv;
        private TextView timeTv;
    }
}
