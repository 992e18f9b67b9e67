/*
 * Binds SubjectModel items to rows of adapter_subject with a picture, a title and a description.
 * getView reuses a row's ViewHolder from its tag when the list hands back a recycled view and
 * inflates a new row only when none is given. The adapter keeps the caller's list, not a copy, so
 * changes made to it appear after notifyDataSetChanged.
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
import com.zenvavan.tellstory.model.SubjectModel;

import java.util.List;

/**
 * 专题列表适配器：图片、标题和简介，getItem 返回 SubjectModel
 */
public class SubjectAdapter extends BaseAdapter {

    private Context context;

    private List<SubjectModel> subjectModels;

    public SubjectAdapter(Context context, List<SubjectModel> subjectModels) {
        this.context = context;
        this.subjectModels = subjectModels;
    }

    @Override
    public int getCount() {
        return subjectModels.size();
    }

    @Override
    public Object getItem(int position) {
        return subjectModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id; ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectModel subjectModel = subjectModels.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_subject, null);
            viewHolder.subjectPictureIv = (ImageView) convertView.findViewById(R.id.subject_picture_iv);
            viewHolder.subjectNameTv = (TextView) convertView.findViewById(R.id.subject_name_tv);
            viewHolder.subjectDesTv = (TextView) convertView.findViewById(R.id.subject_des_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind starts a new Glide load into the recycled image view, which replaces the
        // request left there, so a row does not keep the picture of the subject it showed before;
        // the default picture covers loading and failure.
        Glide.with(context.getApplicationContext()).load(subjectModel.getImg_url()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(viewHolder.subjectPictureIv);
        viewHolder.subjectNameTv.setText(subjectModel.getTitle());
        viewHolder.subjectDesTv.setText(subjectModel.getDescription());
        return convertView;
    }

    private class ViewHolder {

        private ImageView subjectPictureIv;

        private TextView subjectNameTv;

        private TextView subjectDesTv;
    }
}
