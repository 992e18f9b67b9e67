/*
 * Binds search results into recycled rows that show a cover, a title, a price, a marker for items
 * that are not free, and collection and praise icons. Login state and user id are read from
 * preferences once, when the adapter is built. If the user is not logged in, a tap on either icon
 * area opens the login screen and sends nothing. If logged in, the tap posts the user id and item
 * id to the matching endpoint behind a progress dialog owned by the hosting SearchResultActivity.
 * On a success code the item's own state is flipped and the icon inside the tapped area is
 * redrawn.
 */
package com.zenvavan.tellstory.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.LoginActivity;
import com.zenvavan.tellstory.activity.SearchResultActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.model.SearchResultModel;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.MyRoundImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;

    private List<SearchResultModel> searchResultModels;

    /**
     * Read once at construction, with -1 passed as the default when preferences are read.
     */
    private int userId;

    /**
     * Read once at construction, so a login after the adapter is built is not seen until a new
     * adapter is made.
     */
    private boolean isLogin;

    public SearchResultAdapter(Context context, List<SearchResultModel> searchResultModels) {
        this.context = context;
        this.searchResultModels = searchResultModels;
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        isLogin = SPUtils.getBoolean(Constant.IS_LOGIN, false);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners and their callbacks use this position's item.
        final SearchResultModel searchResultModel = searchResultModels.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_result, null);
            viewHolder.collectionRl = (RelativeLayout) convertView.findViewById(R.id.collection_rl);
            viewHolder.admirationRl = (RelativeLayout) convertView.findViewById(R.id.admiration_rl);
            viewHolder.pictureMriv = (MyRoundImageView) convertView.findViewById(R.id.picture_mriv);
            viewHolder.collctionIv = (ImageView) convertView.findViewById(R.id.collection_iv);
            viewHolder.admirationIv = (ImageView) convertView.findViewById(R.id.admiration_iv);
            viewHolder.vipMriv = (MyRoundImageView) convertView.findViewById(R.id.vip_mriv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context.getApplicationContext()).load(searchResultModel.getStore_img()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(viewHolder.pictureMriv);
        viewHolder.nameTv.setText(searchResultModel.getStore_title());
        // Example: an original_money of 9.9 is shown as "¥9.9".
        viewHolder.priceTv.setText("¥" + searchResultModel.getOriginal_money());
        // Only is_free equal to 1 hides the marker.
        if (searchResultModel.getIs_free() == 1) {
            viewHolder.vipMriv.setVisibility(View.GONE);
        } else {
            viewHolder.vipMriv.setVisibility(View.VISIBLE);
        }
        // Any value other than 1 selects the normal icon, so each bind sets both icons and a
        // recycled row keeps none from its previous item.
        Glide.with(context.getApplicationContext()).load(searchResultModel.getIs_collection() == 1 ? R.mipmap.collection_select : R.mipmap.collection_normal).asBitmap().centerCrop().into(viewHolder.collctionIv);
        Glide.with(context.getApplicationContext()).load(searchResultModel.getIs_praise() == 1 ? R.mipmap.admiration_select : R.mipmap.admiration_normal).asBitmap().centerCrop().into(viewHolder.admirationIv);

        // Listeners are set on every bind and replace those the recycled row had before.
        viewHolder.collectionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The login check uses the value read in the constructor.
                if (isLogin) {
                    RequestParams requestParams = new RequestParams(Constant.COLLECTION_URL);
                    requestParams.addBodyParameter("user_id", "" + userId);
                    requestParams.addBodyParameter("store_id", "" + searchResultModel.getId());
                    ((SearchResultActivity) context).showProgressDialog();
                    // The context must be a SearchResultActivity for the dialog casts; the dialog
                    // is closed in onSuccess and in onError.
                    x.http().post(requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ((SearchResultActivity) context).dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Missing keys read as empty strings, so a body without "code" is
                                // treated as a failure.
                                String code = jsonObject.optString("code", "");
                                String message = jsonObject.optString("mes", "");
                                if (code.equals(Constant.OK)) {
                                    // The icon and the item's state flip from the item's state.
                                    if (searchResultModel.getIs_collection() == 1) {
                                        // The image is found under the tapped area v rather than
                                        // through the holder, so the area must contain
                                        // collection_iv.
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal).asBitmap().centerCrop().into((ImageView) v.findViewById(R.id.collection_iv));
                                        searchResultModel.setIs_collection(0);
                                    } else {
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select).asBitmap().centerCrop().into((ImageView) v.findViewById(R.id.collection_iv));
                                        searchResultModel.setIs_collection(1);
                                    }
                                    ToastUtils.toast(context, message);
                                } else {
                                    ToastUtils.toast(context, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not valid JSON leaves the item and icon unchanged
                                // and shows the generic exception text.
                                ToastUtils.toast(context, context.getResources().getString(R.string.common_exception));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ((SearchResultActivity) context).dismissProgressDialog();
                            // A network failure closes the dialog and toasts; the item and icon
                            // are unchanged.
                            ToastUtils.toast(context, context.getResources().getString(R.string.common_request_network_failure));
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // Not logged in: the login screen opens, and no request is made and no state
                    // changes.
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });

        viewHolder.admirationRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isLogin) {
                    RequestParams requestParams = new RequestParams(Constant.ADMIRATION_URL);
                    requestParams.addBodyParameter("user_id", "" + userId);
                    requestParams.addBodyParameter("store_id", "" + searchResultModel.getId());
                    ((SearchResultActivity) context).showProgressDialog();
                    x.http().post(requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ((SearchResultActivity) context).dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code", "");
                                String message = jsonObject.optString("mes", "");
                                if (code.equals(Constant.OK)) {
                                    // This works the same as collection, with the item's praise state.
                                    if (searchResultModel.getIs_praise() == 1) {
                                        // The image is found under the tapped area, which must
                                        // contain admiration_iv.
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_normal).asBitmap().centerCrop().into((ImageView) v.findViewById(R.id.admiration_iv));
                                        searchResultModel.setIs_praise(0);
                                    } else {
                                        Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_select).asBitmap().centerCrop().into((ImageView) v.findViewById(R.id.admiration_iv));
                                        searchResultModel.setIs_praise(1);
                                    }
                                    ToastUtils.toast(context, message);
                                } else {
                                    ToastUtils.toast(context, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.toast(context, context.getResources().getString(R.string.common_exception));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ((SearchResultActivity) context).dismissProgressDialog();
                            ToastUtils.toast(context, context.getResources().getString(R.string.common_request_network_failure));
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // Same as collection: with no login, the login screen opens instead of a
                    // request.
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });

        return convertView;
    }

    /**
     * One row's child views, found once at inflation and kept in the row's tag for reuse.
     */
    private class ViewHolder {
        private RelativeLayout collectionRl;

        /**
         * Shows the collection state; it is set on bind and again after a successful toggle.
         */
        private ImageView collctionIv;

        private RelativeLayout admirationRl;

        private ImageView admirationIv;

        /**
         * Hidden when is_free is 1 and shown otherwise.
         */
        private MyRoundImageView vipMriv;

        private TextView nameTv;

        private TextView priceTv;

        private MyRoundImageView pictureMriv;
    }
}
