/*
 * Shows one album: init reads storyId from the Intent and asks StoryDetailPresenter for its
 * detail, which arrives in getDataSuccess and fills the header, the price and the collect and
 * praise icons, while the episode list arrives separately in getStoryEpisodeSuccess. Collect and
 * praise keep their current 0/1 state in the tags of their layouts; a tap sends that state to the
 * presenter, and the success callbacks write back the flipped value. An episode tap or the buy
 * button hands the loaded model and episode list to PlayerActivity or PayActivity.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.StoryDetailIView;
import com.zenvavan.tellstory.model.EpisodeModel;
import com.zenvavan.tellstory.model.StoryDetailModel;
import com.zenvavan.tellstory.music.activity.PlayerActivity;
import com.zenvavan.tellstory.presenter.StoryDetailPresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.MyRoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 故事（专辑）详情：专辑信息、收藏、点赞、购买和集数列表
 */
public class StoryDetailActivity extends BaseActivity implements StoryDetailIView {

    @ViewInject(R.id.picture_mriv)
    private MyRoundImageView pictureMriv;//专辑封面
    @ViewInject(R.id.name_tv)
    private TextView nameTv;//专辑名称
    @ViewInject(R.id.author_tv)
    private TextView authorTv;
    @ViewInject(R.id.play_sum_tv)
    private TextView playSumTv;
    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.story_des_tv)
    private TextView storyDesTv;
    @ViewInject(R.id.collection_rl)
    private RelativeLayout collectionRl;
    @ViewInject(R.id.collection_iv)
    private ImageView collectionIv;
    @ViewInject(R.id.admiration_rl)
    private RelativeLayout admirationRl;
    @ViewInject(R.id.admiration_iv)
    private ImageView admirationIv;
    @ViewInject(R.id.buy_tv)
    private TextView buyTv;
    @ViewInject(R.id.episode_number_tv)
    private TextView episodeNumberTv;//专辑集数
    @ViewInject(R.id.list_view)
    private ListView listView;

    private Context context;
    private StoryDetailPresenter storyDetailPresenter;
    private int storyId;
    /**
     * Null until getDataSuccess; getEvent ignores every tap but back while it is null.
     */
    private StoryDetailModel storyDetailModel;
    /**
     * The list the adapter reads and both Intents carry; it is refilled in place so the adapter's
     * reference stays valid, and it is declared as ArrayList because putSerializable needs a
     * Serializable type.
     */
    private ArrayList<EpisodeModel> episodeModels = new ArrayList<>();
    private EpisodeAdapter episodeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);
        x.view().inject(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void init() {
        context = this;
        // A missing extra gives id 0.
        storyId = getIntent().getIntExtra("storyId", 0);
        storyDetailPresenter = new StoryDetailPresenter(context, this);

        episodeAdapter = new EpisodeAdapter();
        // The adapter is attached while the list is still empty; getStoryEpisodeSuccess fills it
        // later.
        listView.setAdapter(episodeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PlayerActivity starts the chosen episode only when its isPlaying is "0".
                episodeModels.get(position).setIsPlaying("0");
                Intent intent = new Intent(context, PlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                // storyDetailModel is null here if the detail has not loaded yet.
                bundle.putSerializable("storyDetailModel", storyDetailModel);
                bundle.putSerializable("episodeModels", episodeModels);
                // position is the tapped row's index in the list passed alongside it.
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                startActivity(intent);
                // 0 means no exit animation for this screen; only the new screen's opening
                // animation plays.
                overridePendingTransition(R.anim.activity_open, 0);
            }
        });

        // The story id goes first here, unlike the other presenters.
        storyDetailPresenter.getStoryDetail(storyId, SPUtils.getInt(Constant.USER_ID, -1));
    }

    @Event({R.id.back_iv, R.id.collection_rl, R.id.admiration_rl, R.id.buy_tv})
    private void getEvent(View view) {
        if (view.getId() == R.id.back_iv) {
            finish();
            return;
        }
        // Nothing to act on until the detail has loaded and set the tags.
        if (storyDetailModel == null) {
            return;
        }
        // Collect, praise and buy need a logged-in user, as in SearchResultAdapter.
        if (!SPUtils.getBoolean(Constant.IS_LOGIN, false)) {
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        int userId = SPUtils.getInt(Constant.USER_ID, -1);
        switch (view.getId()) {
            case R.id.collection_rl:
                // The tag holds the current state that showCollection set, boxed as an Integer, so
                // the cast unboxes it; the 0 or 1 goes to the presenter with the views to update.
                int isCollection = (int) view.getTag();
                // The id comes from the loaded model rather than from storyId, so the id the
                // server returned is sent.
                storyDetailPresenter.collection(userId, storyDetailModel.getId(), collectionRl, collectionIv, isCollection);
                break;
            case R.id.admiration_rl:
                int isAdmiration = (int) view.getTag();
                storyDetailPresenter.admiration(userId, storyDetailModel.getId(), admirationRl, admirationIv, isAdmiration);
                break;
            case R.id.buy_tv:
                Intent intent = new Intent(context, PayActivity.class);
                Bundle bundle = new Bundle();
                // isVipPay 0 marks an album purchase; the episode count is how many episodes have
                // loaded, 0 if the list has not arrived.
                bundle.putInt("isVipPay", 0);
                bundle.putSerializable("storyDetailModel", storyDetailModel);
                bundle.putInt("episodeNumber", episodeModels.size());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgressDialog() {
        baseShowProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        baseDismissProgressDialog();
    }

    @Override
    public void getDataSuccess(StoryDetailModel data) {
        storyDetailModel = data;
        Glide.with(context.getApplicationContext()).load(data.getStore_img()).asBitmap().centerCrop().placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture).into(pictureMriv);
        nameTv.setText(data.getStore_title());
        authorTv.setText(getString(R.string.browse_author, data.getAuthor()));
        playSumTv.setText(getString(R.string.browse_plays, data.getPlays()));
        storyDesTv.setText(data.getDescription());
        // is_free 2 is a paid album: price and buy button. Anything else is free.
        if (data.getIs_free() == 2) {
            priceTv.setText(getString(R.string.browse_price, data.getOriginal_money()));
            buyTv.setVisibility(View.VISIBLE);
        } else {
            priceTv.setText(getString(R.string.browse_free));
            buyTv.setVisibility(View.GONE);
        }
        // The tags hold the current state as an Integer 0/1; the callbacks below flip them.
        int isCollection = "1".equals(data.getIs_collection()) ? 1 : 0;
        int isAdmiration = "1".equals(data.getIs_praise()) ? 1 : 0;
        showCollection(isCollection);
        showAdmiration(isAdmiration);
    }

    @Override
    public void getDataFailure(String msg) {
        // The views stay empty and storyDetailModel stays null, so only back responds after a
        // failure.
        ToastUtils.toast(context, msg);
    }

    @Override
    public void collectionSucesss(RelativeLayout relativeLayout, ImageView imageView, int isCollection) {
        // isCollection is the state before the toggle.
        int mIsCollection = isCollection == 0 ? 1 : 0;
        // Kept on the model too, so the player opened from here shows the new state.
        storyDetailModel.setIs_collection(mIsCollection + "");
        // For example a tap that sent 0 gives 1 here, and the filled icon is shown and stored in
        // the tag for the next tap.
        showCollection(mIsCollection);
    }

    @Override
    public void admirationSucesss(RelativeLayout relativeLayout, ImageView imageView, int isAdmiration) {
        // Same flip as for collection, but only the icon and tag change; the model's praise flag
        // keeps its loaded value.
        int mIsAdmiration = isAdmiration == 0 ? 1 : 0;
        showAdmiration(mIsAdmiration);
    }

    @Override
    public void getStoryEpisodeSuccess(List<EpisodeModel> data) {
        // Cleared and refilled in place so the adapter and any later Intent see the same list
        // object.
        episodeModels.clear();
        episodeModels.addAll(data);
        episodeNumberTv.setText(getString(R.string.browse_episode_number, episodeModels.size()));
        episodeAdapter.notifyDataSetChanged();
    }

    private void showCollection(int isCollection) {
        // The tag is what the next tap sends as the current state, so it must follow the icon.
        collectionRl.setTag(isCollection);
        if (isCollection == 1) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_select).asBitmap().centerCrop().into(collectionIv);
        } else {
            Glide.with(context.getApplicationContext()).load(R.mipmap.collection_normal).asBitmap().centerCrop().into(collectionIv);
        }
    }

    private void showAdmiration(int isAdmiration) {
        admirationRl.setTag(isAdmiration);
        if (isAdmiration == 1) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_select).asBitmap().centerCrop().into(admirationIv);
        } else {
            Glide.with(context.getApplicationContext()).load(R.mipmap.admiration_normal).asBitmap().centerCrop().into(admirationIv);
        }
    }

    /**
     * 集数列表：序号、标题和时长
     */
    private class EpisodeAdapter extends BaseAdapter {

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
            // Same recycling as the order list: a holder is built once per inflated row and reused
            // through the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_episode, null);
                viewHolder.indexTv = (TextView) convertView.findViewById(R.id.episode_index_tv);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.episode_name_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.episode_time_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are numbered from 1, so position 0 shows "1".
            viewHolder.indexTv.setText((position + 1) + "");
            viewHolder.nameTv.setText(episodeModel.getTitle());
            // time is in milliseconds, shown as mm:ss.
            int second = episodeModel.getTime() / 1000;
            // Integer division drops leftover milliseconds: 125500 ms gives 125 s, shown as 02:05,
            // and past an hour the minutes go above 59, so 3725 s shows 62:05.
            viewHolder.timeTv.setText(String.format("%02d:%02d", second / 60, second % 60));
            return convertView;
        }
    }

    /**
     * Caches the three TextViews of one episode row.
     */
    private class ViewHolder {
        private TextView indexTv;
        private TextView nameTv;
        private TextView timeTv;
    }
}
