/*
 * Supplies list rows for a list of collection items, inflating each row from one layout and
 * reusing recycled rows through a holder kept in the row's tag. The list is kept as passed in, so
 * getCount and getItem read it directly. Each time getView binds a row, it wires the row's "look"
 * text so that a tap starts the story detail screen.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.model.CollectionModel;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    private Context context;

    private List<CollectionModel> collectionModels;

    public CollectionAdapter(Context context, List<CollectionModel> collectionModels) {
        this.context = context;
        this.collectionModels = collectionModels;
    }

    @Override
    public int getCount() {
        return collectionModels.size();
    }

    @Override
    public Object getItem(int position) {
        return collectionModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so one is inflated and its children
        // are looked up once into the holder; a recycled row hands back that holder through its
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_collection, null);
            viewHolder.pictureIv = (ImageView) convertView.findViewById(R.id.picture_iv);
            viewHolder.productNameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
            viewHolder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.lookTv = (TextView) convertView.findViewById(R.id.look_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind and replaces the one the row had at its previous
        // position.
        viewHolder.lookTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent has no extras, so the detail screen is started the same way from
                // every row.
                context.startActivity(new Intent(context, StoryDetailActivity.class));
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views so a recycled row needs no findViewById calls.
     */
    private class ViewHolder{
        private ImageView pictureIv;
        private TextView productNameTv;
        private TextView priceTv;
        private TextView lookTv;
    }
}
