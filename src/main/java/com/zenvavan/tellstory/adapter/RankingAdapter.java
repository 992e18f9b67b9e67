/*
 * Binds ranked story items into recycled rows that show a cover, a 1-based rank, a title, a play
 * count, a marker for items that are not free, and collection and praise icons. Tapping either
 * icon area posts the stored user id and the item id to the matching endpoint behind a progress
 * dialog owned by the hosting RankingActivity. On a success code the 0/1 state is flipped in the
 * item and in the tapped area's tag, and the icon is redrawn through getUpdateImageView, which
 * finds the row by position only while it is on screen. The user id is read once, when the adapter
 * is built, and the ListView passed in must be the one this adapter fills.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.RankingActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.model.RangkingModel;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.MyRoundImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RankingAdapter extends BaseAdapter {

    private Context context;

    private List<RangkingModel> rangkingModels;

    /**
     * User id read from preferences once, at construction, with -1 passed as the default; a later
     * change to the stored id is not seen by this adapter.
     */
    private int userId;

    /**
     * The list showing these rows, used to find a row's current child view when a request returns.
     */
    private ListView listView;

    public RankingAdapter(Context context, List<RangkingModel> rangkingModels, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.rangkingModels = rangkingModels;
        userId = SPUtils.getInt(Constant.USER_ID, -1);
    }

    @Override
    public int getCount() {
        return rangkingModels.size();
    }

    @Override
    public Object getItem(int position) {
        return rangkingModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept final so the request callbacks can look the row up by position after the view may
        // have been scrolled away or reused.
        final int mPosition =  position;
        final RangkingModel rangkingModel = rangkingModels.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ranking, null);
            viewHolder.collectionRl = (RelativeLayout) convertView.findViewById(R.id.collection_rl);
            viewHolder.admirationRl = (RelativeLayout) convertView.findViewById(R.id.admiration_rl);
            viewHolder.pictureMriv = (MyRoundImageView) convertView.findViewById(R.id.picture_mriv);
            viewHolder.collectionIv = (ImageView) convertView.findViewById(R.id.collection_iv);
            viewHolder.admirationIv = (ImageView) convertView.findViewById(R.id.admiration_iv);
            viewHolder.vipMriv = (MyRoundImageView) convertView.findViewById(R.id.vip_mriv);
            viewHolder.rankingTv = (TextView) convertView.findViewById(R.id.ranking_tv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.playSumTv = (TextView) convertView.findViewById(R.id.play_sum_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Glide is bound to the application context, not the activity; the default picture is
        // shown both while loading and on failure.
        Glide.with(context.getApplicationContext()).load(rangkingModel.getStore_img()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(viewHolder.pictureMriv);
        // The rank is the position plus one, so the item at position 0 shows "1".
        viewHolder.rankingTv.setText((position + 1) + "");
        viewHolder.nameTv.setText(rangkingModel.getStore_title());
        viewHolder.playSumTv.setText(rangkingModel.getPlays());
        // Only is_free equal to 1 hides the marker; every other value shows it.
        if (rangkingModel.getIs_free() == 1) {
            viewHolder.vipMriv.setVisibility(View.GONE);
        } else {
            viewHolder.vipMriv.setVisibility(View.VISIBLE);
        }

        // Only the values 0 and 1 set the icon and the tag; the tag carries the state that the
        // click handler reads and flips.
        if(rangkingModel.getIs_collection() == 0){
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal).asBitmap().centerCrop().into(viewHolder.collectionIv);
            viewHolder.collectionRl.setTag(rangkingModel.getIs_collection());
        }else if(rangkingModel.getIs_collection() == 1){
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select).asBitmap().centerCrop().into(viewHolder.collectionIv);
            viewHolder.collectionRl.setTag(rangkingModel.getIs_collection());
        }

        // Praise is bound the same way, with its own icons and its own tag on the praise area.
        if(rangkingModel.getIs_praise() == 0){
            Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_normal).asBitmap().centerCrop().into(viewHolder.admirationIv);
            viewHolder.admirationRl.setTag(rangkingModel.getIs_praise());
        }else if(rangkingModel.getIs_praise() == 1){
            Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_select).asBitmap().centerCrop().into(viewHolder.admirationIv);
            viewHolder.admirationRl.setTag(rangkingModel.getIs_praise());
        }

        // Listeners are set again on every bind so they capture this position's item and index.
        viewHolder.collectionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The state comes from the tapped view's tag, not from the item, so the flip
                // starts from what was last bound or set after a success.
                final int isCollection = (int) v.getTag();
                RequestParams requestParams = new RequestParams(Constant.COLLECTION_URL);
                requestParams.addBodyParameter("user_id", "" + userId);
                requestParams.addBodyParameter("store_id", "" + rangkingModel.getId());
                ((RankingActivity) context).showProgressDialog();
                // The context must be a RankingActivity for the dialog casts; the dialog is closed
                // in onSuccess and in onError.
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ((RankingActivity) context).dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Missing keys read as empty strings, so a body without "code" counts
                            // as a failure and toasts an empty message.
                            String code = jsonObject.optString("code", "");
                            String message = jsonObject.optString("mes", "");
                            if(code.equals(Constant.OK)){
                                // Example: a tag of 0 becomes 1 and a tag of 1 becomes 0; any
                                // other tag value gives 0.
                                int mIsCollection = 0;
                                if(isCollection == 0){
                                    mIsCollection = 1;
                                }else if(isCollection == 1){
                                    mIsCollection = 0;
                                }
                                // The new state is kept on the tapped view and in the item, so the
                                // next tap and a later rebinding of the row follow it.
                                v.setTag(mIsCollection);
                                rangkingModel.setIs_collection(mIsCollection);
                                // The icon is looked up by position in the list, because the row
                                // may have scrolled off or been given to another item while the
                                // request ran.
                                ImageView imageView = getUpdateImageView(mPosition, listView, true);
                                if(imageView != null){
                                    if(mIsCollection == 0){
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal).asBitmap().centerCrop().into(imageView);
                                    }else if(mIsCollection == 1){
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select).asBitmap().centerCrop().into(imageView);
                                    }
                                    // The server message is toasted inside the visibility check,
                                    // so it appears only when the row is on screen.
                                    ToastUtils.toast(context, message);
                                }
                            }else{
                                ToastUtils.toast(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON leaves the state untouched and shows
                            // the generic exception text.
                            ToastUtils.toast(context, context.getResources().getString(R.string.common_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ((RankingActivity) context).dismissProgressDialog();
                        // A network or server failure closes the dialog and toasts, with the item,
                        // tag and icon left unchanged.
                        ToastUtils.toast(context, context.getResources().getString(R.string.common_request_network_failure));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });

        viewHolder.admirationRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This follows the same toggle flow as collection, but against the praise
                // endpoint.
                final int isPraise = (int) v.getTag();
                RequestParams requestParams = new RequestParams(Constant.ADMIRATION_URL);
                requestParams.addBodyParameter("user_id", "" + userId);
                requestParams.addBodyParameter("store_id", "" + rangkingModel.getId());
                ((RankingActivity) context).showProgressDialog();
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ((RankingActivity) context).dismissProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code", "");
                            String message = jsonObject.optString("mes", "");
                            if(code.equals(Constant.OK)){
                                // Same mapping as collection: 0 becomes 1, 1 becomes 0, and any
                                // other value becomes 0.
                                int mIsPraise = 0;
                                if(isPraise == 0){
                                    mIsPraise = 1;
                                }else if(isPraise == 1){
                                    mIsPraise = 0;
                                }
                                v.setTag(mIsPraise);
                                rangkingModel.setIs_praise(mIsPraise);
                                // Passing false picks the praise icon of the on-screen row.
                                ImageView imageView = getUpdateImageView(mPosition, listView, false);
                                if(imageView != null){
                                    if(mIsPraise == 0){
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_normal).asBitmap().centerCrop().into(imageView);
                                    }else if(mIsPraise == 1){
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_select).asBitmap().centerCrop().into(imageView);
                                    }
                                }
                                // Unlike the collection flow, this message is toasted whether or
                                // not the row is visible.
                                ToastUtils.toast(context, message);
                            }else{
                                ToastUtils.toast(context, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.toast(context, context.getResources().getString(R.string.common_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ((RankingActivity) context).dismissProgressDialog();
                        ToastUtils.toast(context, context.getResources().getString(R.string.common_request_network_failure));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
        return convertView;
    }

    // Returns the collection or admiration icon of the row at position if it is on screen, otherwise null
    public ImageView getUpdateImageView(int position, ListView lv, boolean collectionIcon) {
        // Null is returned when the position is outside the visible range.
        ImageView imageView = null;
        // Child views are indexed from the first visible position; for example, with rows 5 to 12
        // visible, position 7 maps to child 2 and position 3 gives null.
        int visible_first_position = lv.getFirstVisiblePosition();
        int visible_last_position = lv.getLastVisiblePosition();
        if (position >= visible_first_position && position <= visible_last_position) {
            View view = lv.getChildAt(position - visible_first_position);
            // The tag must be the holder set in getView, so the child has to be a row this adapter
            // inflated.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if(collectionIcon){
                imageView = viewHolder.collectionIv;
            }else{
                imageView = viewHolder.admirationIv;
            }
        }
        return imageView;
    }

    /**
     * One row's child views, found once at inflation and kept in the row's tag for reuse.
     */
    private class ViewHolder {

        /**
         * Tap area for collection; its tag holds the item's 0/1 collection state.
         */
        private RelativeLayout collectionRl;

        private MyRoundImageView pictureMriv;

        private ImageView collectionIv;

        /**
         * Tap area for praise; its tag holds the item's 0/1 praise state.
         */
        private RelativeLayout admirationRl;

        private ImageView admirationIv;

        /**
         * Shown only for items whose is_free value is not 1.
         */
        private MyRoundImageView vipMriv;

        private TextView rankingTv;

        private TextView nameTv;

        private TextView playSumTv;
    }
}
