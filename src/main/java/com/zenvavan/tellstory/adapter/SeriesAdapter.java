/*
 * Binds StoryModel items to rows of adapter_series showing cover, title, play count and price, and
 * opens StoryDetailActivity with the row's story id when a row is tapped. getView does double
 * duty: besides filling the row through a recycled ViewHolder, it installs the adapter's single
 * item click listener on the parent list. The listener reads the tapped item back through the
 * list, so taps on header or footer rows open nothing.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.view.MyRoundImageView;

import java.util.List;

/**
 * 故事列表适配器（系列、分类、专题、收藏、播放记录、最近播放）。点击一行打开故事详情
 */
public class SeriesAdapter extends BaseAdapter {

    private Context context;

    private List<StoryModel> storyModels;

    public SeriesAdapter(Context context, List<StoryModel> storyModels) {
        this.context = context;
        this.storyModels = storyModels;
    }

    @Override
    public int getCount() {
        return storyModels.size();
    }

    @Override
    public Object getItem(int position) {
        return storyModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryModel storyModel = storyModels.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_series, null);
            viewHolder.pictureMriv = (MyRoundImageView) convertView.findViewById(R.id.picture_mriv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.playSumTv = (TextView) convertView.findViewById(R.id.play_sum_tv);
            viewHolder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Glide gets the application context so a load is not tied to one activity's lifecycle;
        // the default picture shows while loading and when the image fails.
        Glide.with(context.getApplicationContext()).load(storyModel.getStore_img()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(viewHolder.pictureMriv);
        viewHolder.nameTv.setText(storyModel.getStore_title());
        // The play count fills the placeholder of the browse_plays string resource.
        viewHolder.playSumTv.setText(context.getString(R.string.browse_plays, storyModel.getPlays()));
        // is_free 2 is a paid album, anything else is free.
        if (storyModel.getIs_free() == 2) {
            // Only paid albums show original_money through browse_price; free ones show
            // browse_free whatever their money field holds.
            viewHolder.priceTv.setText(context.getString(R.string.browse_price, storyModel.getOriginal_money()));
        } else {
            viewHolder.priceTv.setText(context.getString(R.string.browse_free));
        }

        // None of the hosts sets an item click listener, so the adapter sets it on its list. The
        // rows stay unclickable themselves, so RefreshableView's touch listener on the ListView
        // still sees every ACTION_DOWN for pull-to-refresh.
        if (parent instanceof AdapterView) {
            ((AdapterView<?>) parent).setOnItemClickListener(itemClickListener);
        }
        return convertView;
    }

    /**
     * One shared instance, so installing it again on each getView call leaves the list with the
     * same listener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // RefreshableView adds a footer while loading more; it carries no StoryModel.
            Object item = parent.getItemAtPosition(position);
            // The position counts header rows too, which is why the item comes from the list and
            // not from storyModels by index.
            if (item instanceof StoryModel) {
                Intent intent = new Intent(context, StoryDetailActivity.class);
                Bundle bundle = new Bundle();
                // Only the story id is passed; the detail activity reads it under the key storyId.
                bundle.putInt("storyId", ((StoryModel) item).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    };

    private class ViewHolder {

        private MyRoundImageView pictureMriv;

        private TextView nameTv;

        private TextView playSumTv;

        private TextView priceTv;
    }
}
