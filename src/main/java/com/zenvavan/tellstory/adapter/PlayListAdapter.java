/*
 * Lists the episodes of one story, each row showing the shared story picture, the episode title
 * and its length as mm:ss. playPosition and picture are set only in the constructor and nothing
 * here changes them, so marking a different playing row needs a new adapter. Rows are recycled
 * through a ViewHolder stored in each row's tag.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.model.EpisodeModel;

import java.util.List;

/**
 * Episode rows of the play list dialog; the row at playPosition, the episode now playing, is shown in red.
 */
public class PlayListAdapter extends BaseAdapter {

    private Context context;

    private List<EpisodeModel> episodeModels;

    private int playPosition;

    private String picture;

    public PlayListAdapter(Context context, List<EpisodeModel> episodeModels, int playPosition, String picture) {
        this.context = context;
        this.episodeModels = episodeModels;
        this.playPosition = playPosition;
        this.picture = picture;
    }

    @Override
    public int getCount() {
        return episodeModels.size();
    }

    @Override
    public Object getItem(int position) {
        return episodeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeModel episodeModel = episodeModels.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_play_list, null);
            viewHolder.pictureIv = (ImageView) convertView.findViewById(R.id.picture_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row loads the same picture URL; the default image stands in while loading and on
        // failure.
        Glide.with(context.getApplicationContext()).load(picture).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(viewHolder.pictureIv);
        viewHolder.nameTv.setText(episodeModel.getTitle());
        // time is in milliseconds, e.g. 185000 shows as "03:05".
        int second = episodeModel.getTime() / 1000;
        // Minutes are not folded into hours: 3725000 ms gives 3725 s and shows as "62:05"; integer
        // division drops leftover milliseconds, so 185999 also shows "03:05".
        viewHolder.timeTv.setText(String.format("%02d:%02d", second / 60, second % 60));
        // The color is set in both branches because a recycled row may still be red from the row
        // it showed before.
        if (position == playPosition) {
            viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            viewHolder.nameTv.setTextColor(context.getResources().getColor(R.color.black_2));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView pictureIv;
        TextView nameTv;
        TextView timeTv;
    }
}
