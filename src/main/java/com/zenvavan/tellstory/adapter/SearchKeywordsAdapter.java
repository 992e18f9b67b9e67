/*
 * Binds SearchResultModel items to single-text rows of adapter_search_keywords, showing each
 * item's store title; getItem hands back the model itself so a click handler can read the chosen
 * result. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.model.SearchResultModel;

import java.util.List;

/**
 * 搜索联想列表适配器：每行一个匹配的标题，getItem 返回 SearchResultModel
 */
public class SearchKeywordsAdapter extends BaseAdapter {

    private Context context;

    private List<SearchResultModel> searchResultModels;

    public SearchKeywordsAdapter(Context context, List<SearchResultModel> searchResultModels) {
        this.context = context;
        this.searchResultModels = searchResultModels;
    }

    @Override
    public int getCount() {
        return searchResultModels.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResultModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_keywords, null);
            viewHolder.keywordsTv = (TextView) convertView.findViewById(R.id.keywords_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // setText replaces any text left by a recycled row; a null store title shows as an empty
        // row.
        viewHolder.keywordsTv.setText(searchResultModels.get(position).getStore_title());
        return convertView;
    }

    private class ViewHolder {

        private TextView keywordsTv;
    }
}
