package com.zenvavan.tellstory.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.CollectionActivity;
import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.MessageActivity;
import com.zenvavan.tellstory.activity.RankingActivity;
import com.zenvavan.tellstory.activity.SearchActivity;
import com.zenvavan.tellstory.activity.SeriesActivity;
import com.zenvavan.tellstory.activity.StoryDetailActivity;
import com.zenvavan.tellstory.activity.SubjectActivity;
import com.zenvavan.tellstory.activity.SubjectListActivity;
import com.zenvavan.tellstory.adapter.ViewAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.event.MessageEvent;
import com.zenvavan.tellstory.iview.StoryIView;
import com.zenvavan.tellstory.model.PictureModel;
import com.zenvavan.tellstory.model.StoryModel;
import com.zenvavan.tellstory.model.SubjectModel;
import com.zenvavan.tellstory.presenter.StoryPresenter;
import com.zenvavan.tellstory.utils.DialogUtil;
import com.zenvavan.tellstory.utils.DimenUtil;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.MyRoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StoryFragment extends BaseFragment implements StoryIView {

    @ViewInject(R.id.message_num_tv)
    private TextView messageNumTv;
    @ViewInject(R.id.all_srl)
    private SwipeRefreshLayout allSrl;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.point_container_ll)
    private LinearLayout pointContainerLl;

    @ViewInject(R.id.picture_rl)
    private RelativeLayout pictureRl;

    @ViewInject(R.id.recommend_content_ll)
    private LinearLayout recommendContentLl;

    @ViewInject(R.id.sleep_content_ll)
    private LinearLayout sleepContentLl;

    @ViewInject(R.id.subject_picture_iv)
    private ImageView subjectPictureIv;

    @ViewInject(R.id.subject_name_tv)
    private TextView subjectNameTv;

    @ViewInject(R.id.subject_des_tv)
    private TextView subjectDesTv;

    private ScheduledExecutorService scheduledExecutorService;

    private Context context;
    private StoryPresenter storyPresenter;
    private int userId;
    private DialogUtil dialogUtil;
    private int currentItem = 0;//当前图片的索引号
    private int previousSelectedPosition = 0;
    private List<View> pages;
    private int screenWidth;

    private SubjectModel subjectModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story, container, false);
        // The xUtils injection has to run before init(), because init() uses the injected views.
        x.view().inject(this, view);
        init();
        return view;
    }

    @Override
    public void onStart() {
        //开始轮播效果，延迟2秒后每隔2秒执行一次ScrollTask
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 2, TimeUnit.SECONDS);

        super.onStart();
    }

    @Override
    public void onStop() {
        //设置暂停
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent event) {
        if (event.getMessage().equals("getMessageNum")) {
            storyPresenter.getMessageNum(userId);
        } else if (event.getMessage().equals("read")) {
            messageNumTv.setVisibility(View.GONE);
        }
    }

    public void init() {

        context = getActivity();
        // -1 is used when no user id has been stored.
        userId = SPUtils.getInt(Constant.USER_ID, -1);
        // The pull-to-refresh gesture is off, so the refresh listener below only runs if the
        // layout is enabled again.
        allSrl.setEnabled(false);
        dialogUtil = new DialogUtil();

        storyPresenter = new StoryPresenter(context, this);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE) ;
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        storyPresenter.getPicture();
        storyPresenter.getRecommend(userId);
        storyPresenter.getSleep(userId);
        storyPresenter.getSubject();
        storyPresenter.getMessageNum(userId);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               currentItem = position;
            }

            @Override
            public void onPageSelected(int position) {

                // The pager position grows without bound, so it is folded onto the dot index. For
                // example, position 5000006 with 4 pages gives dot 2.
                int newPosition = position % pages.size();//图标的下标
                pointContainerLl.getChildAt(previousSelectedPosition).setEnabled(false);
                pointContainerLl.getChildAt(newPosition).setEnabled(true);
                previousSelectedPosition = newPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        allSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                storyPresenter.getPicture();
                storyPresenter.getRecommend(userId);
                storyPresenter.getSleep(userId);
                storyPresenter.getSubject();
                allSrl.setRefreshing(false);
            }
        });
    }

    /**
     * xUtils wires clicks only for the ids listed in this annotation. A new case needs its id
     * added here too.
     */
    @Event({R.id.class_ll, R.id.ranking_ll, R.id.sleep_more_tv, R.id.ranking_rl, R.id.message_ll, R.id.search_rl,
            R.id.recommend_ll, R.id.subject_ll, R.id.sleep_ll, R.id.subject_more_tv, R.id.collection_ll, R.id.new_more_tv, R.id.subject_picture_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.search_rl:
                Intent intentSearch = new Intent(context, SearchActivity.class);
                startActivity(intentSearch);
                break;
            case R.id.message_ll: // 消息
                Intent intentMessage = new Intent(context, MessageActivity.class);
                startActivity(intentMessage);
                break;
            case R.id.collection_ll: // 收藏
                Intent intentCollection = new Intent(context, CollectionActivity.class);
                startActivity(intentCollection);
                break;
            case R.id.ranking_ll: // 排行榜
                Intent intent = new Intent(context, RankingActivity.class);
                startActivity(intent);
                break;
            case R.id.sleep_ll: // 睡前故事
                Intent intentSleepV = new Intent(context, SeriesActivity.class);
                intentSleepV.putExtra("seriesTag", Constant.SLEEP_SERIES);
                startActivity(intentSleepV);
                break;
            case R.id.subject_ll: // 专题故事
                Intent intentSubject = new Intent(context, SubjectActivity.class);
                startActivity(intentSubject);
                break;
            case R.id.class_ll: // 课堂
                ((MainActivity) context).openClassFragment();
                break;
            case R.id.new_more_tv: // 最新故事
                Intent intentNewMore = new Intent(context, SeriesActivity.class);
                intentNewMore.putExtra("seriesTag", Constant.RECOMMEND_SERIES);
                startActivity(intentNewMore);
                break;
            case R.id.recommend_ll:
                Intent intentRecommend = new Intent(context, SeriesActivity.class);
                intentRecommend.putExtra("seriesTag", Constant.RECOMMEND_SERIES);
                startActivity(intentRecommend);
                break;
            case R.id.ranking_rl:
                Intent intentRanking = new Intent(context, RankingActivity.class);
                startActivity(intentRanking);
                break;
            case R.id.sleep_more_tv:
                Intent intentSleep = new Intent(context, SeriesActivity.class);
                intentSleep.putExtra("seriesTag", Constant.SLEEP_SERIES);
                startActivity(intentSleep);
                break;
            case R.id.subject_more_tv:
                Intent intentSubjectMore = new Intent(context, SubjectActivity.class);
                startActivity(intentSubjectMore);
                break;
            case R.id.subject_picture_iv:
                // subjectModel is set by getSubjectSucesss. Until then, or after the request failed,
                // the tap shows the generic error toast.
                if (subjectModel != null) {
                    Intent intentSubjectDetail = new Intent(context, SubjectListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("subjectId", subjectModel.getId());
                    bundle.putString("title", subjectModel.getTitle());
                    intentSubjectDetail.putExtras(bundle);
                    startActivity(intentSubjectDetail);
                } else {
                    ToastUtils.toast(context, getString(R.string.common_exception));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds label as rows of story cards from storyModels, clearing whatever it held before.
     * Every row shares rowLP, so each one gets a 10 dp top margin.
     */
    private void listData(final List<StoryModel> storyModels, final LinearLayout label) {

        label.removeAllViews();

        LinearLayout rowLL = new LinearLayout(context);
        LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float rowMargin = DimenUtil.dipToPx(context, 10);
        rowLP.setMargins(0, (int)rowMargin, 0, 0);
        rowLL.setLayoutParams(rowLP);

        boolean isNewLayout = false;
        float maxWidth = screenWidth;
        float elseWidth = maxWidth;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);

        for(int i=0;i<storyModels.size();i++){
            final StoryModel storyModel = storyModels.get(i);

            if(isNewLayout){
                label.addView(rowLL);
                rowLL = new LinearLayout(context);
                rowLL.setLayoutParams(rowLP);
                isNewLayout = false;
            }

            // Inflated with no parent, so the item's own root layout params are dropped. The cell
            // size comes from params when it is added to the row.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_story_item, null);
            LinearLayout allLl = (LinearLayout) view.findViewById(R.id.all_ll);
            final RelativeLayout collectionRl = (RelativeLayout) view.findViewById(R.id.collection_rl);
            final RelativeLayout admirationRl = (RelativeLayout) view.findViewById(R.id.admiration_rl);
            RelativeLayout pictureRl = (RelativeLayout) view.findViewById(R.id.picture_rl);
            MyRoundImageView pictureMriv = (MyRoundImageView) view.findViewById(R.id.picture_mriv);
            // Keeps the picture square and 60 px narrower than a cell, matching the 30 px side
            // padding set on allLl. On a 1080 px screen that gives a 480 px image in a 540 px
            // cell.
            LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(screenWidth / 2 - 60, screenWidth / 2 - 60);
            pictureRl.setLayoutParams(pictureParams);

            MyRoundImageView vipMriv = (MyRoundImageView) view.findViewById(R.id.vip_mriv);
            final ImageView collectionIv = (ImageView) view.findViewById(R.id.collection_iv);
            final ImageView admirationIv = (ImageView) view.findViewById(R.id.admiration_iv);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);

            Glide.with(context.getApplicationContext())
                    .load(storyModel.getStore_img())
                    .asBitmap()
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture)
                    .into(pictureMriv);

            // 1 hides the VIP badge and 2 shows it. Any other value keeps whatever visibility the
            // inflated layout gave it.
            if (storyModel.getIs_free() == 1) {
                vipMriv.setVisibility(View.GONE);
            } else if (storyModel.getIs_free() == 2) {
                vipMriv.setVisibility(View.VISIBLE);
            }

            if (storyModel.getIs_collection() == 0) {
                Glide.with(context.getApplicationContext())
                        .load(R.mipmap.collection_normal)
                        .asBitmap()
                        .centerCrop()
                        .into(collectionIv);
                // The tag holds the current collected state, 0 or 1. The click handler reads it
                // and collectionSucesss flips it. It is set only for those two values.
                collectionRl.setTag(storyModel.getIs_collection());
            } else if (storyModel.getIs_collection() == 1) {
                Glide.with(context.getApplicationContext())
                        .load(R.mipmap.collection_select)
                        .asBitmap()
                        .centerCrop()
                        .into(collectionIv);
                collectionRl.setTag(storyModel.getIs_collection());
            }

            if (storyModel.getIs_praise() == 0) {
                Glide.with(context.getApplicationContext())
                        .load(R.mipmap.admiration_normal)
                        .asBitmap()
                        .centerCrop()
                        .into(admirationIv);
                admirationRl.setTag(storyModel.getIs_praise());
            } else if (storyModel.getIs_praise() == 1) {
                Glide.with(context.getApplicationContext())
                        .load(R.mipmap.admiration_select)
                        .asBitmap()
                        .centerCrop()
                        .into(admirationIv);
                admirationRl.setTag(storyModel.getIs_praise());
            }

            nameTv.setText(storyModel.getStore_title());

            allLl.setPadding(30, 0, 30, 0);
            // A measure with unspecified specs gives the item's natural width, which the
            // row-fitting checks below compare against.
            allLl.measure(0, 0);
            allLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StoryDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("storyId", storyModel.getId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            collectionRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int isCollection = (int) v.getTag();
                    storyPresenter.collection(userId, storyModel.getId(), collectionRl, collectionIv, isCollection);
                }
            });
            admirationRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int isAdmiration = (int) v.getTag();
                    storyPresenter.admiration(userId, storyModel.getId(), admirationRl, admirationIv, isAdmiration);
                }
            });

            // An item wider than the whole screen gets a row to itself. The row built so far is
            // attached first, and isNewLayout makes the next item open a fresh row.
            if(maxWidth < allLl.getMeasuredWidth()){

                label.addView(rowLL);
                rowLL = new LinearLayout(context);
                rowLL.setLayoutParams(rowLP);
                rowLL.addView(allLl);
                isNewLayout = true;
                continue;
            }

            // There is no room left in this row. The row is closed, elseWidth is reset, and i is
            // stepped back so the same item is placed again on the next pass, into the new row.
            if(elseWidth < allLl.getMeasuredWidth()){
                isNewLayout = true;
                i = i-1;
                elseWidth = maxWidth;
                continue;
            }

            // Each cell takes a fixed half screen width, whatever the measured width. On a 1080 px
            // screen, elseWidth goes 1080 → 540 → 0, so the third item starts a new row and rows
            // hold two items.
            elseWidth = elseWidth - screenWidth / 2;

            if(rowLL.getChildCount() == 0){
                rowLL.addView(allLl, params);
            }else{
                rowLL.addView(allLl, params);
            }
        }

        // Adding a view that already has a parent throws, so any existing attachment is removed
        // first. With an empty list, a single empty row is still added.
        label.removeView(rowLL);
        label.addView(rowLL);
    }

    @Override
    public void showProgressDialog() {
        dialogUtil.showProgressDialog(context, "加载中...");
    }

    @Override
    public void dismissProgressDialog() {
        dialogUtil.cancelProgressDialog();
    }

    @Override
    public void getPictureSuccess(List<PictureModel> pictureModels) {

        // A null list hides the banner. Otherwise there is one page and one dot per picture.
        if (pictureModels != null) {
            pictureRl.setVisibility(View.VISIBLE);

            pages = new ArrayList<>();

            for (PictureModel pictureModel : pictureModels) {
                ImageView pageView = new ImageView(context);
                pageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(context.getApplicationContext())
                        .load(pictureModel.getImg_url())
                        .asBitmap()
                        .placeholder(R.mipmap.default_picture)
                        .error(R.mipmap.default_picture)
                        .into(pageView);
                pageView.setTag(pictureModel);

                pages.add(pageView);
            }

            //添加小圆点
            for (int i=0;i< pages.size();i++){
                View pointView = new View(context);
                pointView.setBackgroundResource(R.drawable.selector_point_bg);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);

                // Every dot after the first gets a 15 px gap on its left, so there is no leading
                // gap.
                if(i!= 0){
                    layoutParams.leftMargin = 15;
                }
                //默认不可用
                pointView.setEnabled(false);

                pointContainerLl.addView(pointView, layoutParams);
            }
            // Only the first dot starts enabled. The selector background shows the selected dot by
            // its enabled state, and previousSelectedPosition is reset to match it.
            pointContainerLl.getChildAt(0).setEnabled(true);

            //处理ViewPager
            PagerAdapter adapter = new ViewAdapter(context, pages);
            viewPager.setAdapter(adapter);

            previousSelectedPosition = 0;

            //从较大的位置开始，实现无限循环
            viewPager.setCurrentItem(5000000);
        }else {
            pictureRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void getPictureFailure() {
        pictureRl.setVisibility(View.GONE);
    }

    @Override
    public void getRecommendSucesss(List<StoryModel> storyModels) {
        if (storyModels != null) {
           listData(storyModels, recommendContentLl);
        }
    }

    @Override
    public void getRecommendFailure() {

    }

    @Override
    public void getSleepSucesss(List<StoryModel> storyModels) {
        if (storyModels != null) {
            listData(storyModels, sleepContentLl);
        }
    }

    @Override
    public void getSleepFailure() {

    }

    @Override
    public void getSubjectSucesss(SubjectModel subjectModel) {
        Glide.with(context.getApplicationContext())
                .load(subjectModel.getImg_url())
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture)
                .into(subjectPictureIv);

        this.subjectModel = subjectModel;
        subjectNameTv.setText(subjectModel.getTitle());
        subjectDesTv.setText(subjectModel.getDescription());
    }

    @Override
    public void getSubjectFailure() {

    }

    @Override
    public void collectionSucesss(RelativeLayout relativeLayout, ImageView imageView, int isCollection) {

        int mIsCollection = 0;

        if(isCollection == 0){
            mIsCollection = 1;
        }else if(isCollection == 1){
            mIsCollection = 0;
        }

        relativeLayout.setTag(mIsCollection);

        if (mIsCollection == 0) {
            Glide.with(context.getApplicationContext())
                    .load(R.mipmap.collection_normal)
                    .asBitmap()
                    .centerCrop()
                    .into(imageView);

        }else if (mIsCollection == 1) {
            Glide.with(context.getApplicationContext())
                    .load(R.mipmap.collection_select)
                    .asBitmap()
                    .centerCrop()
                    .into(imageView);
        }
    }

    @Override
    public void admirationSucesss(RelativeLayout relativeLayout, ImageView imageView, int isAdmiration) {
        int mIsAdmiration = 0;

        if(isAdmiration == 0){
            mIsAdmiration = 1;
        }else if(isAdmiration == 1){
            mIsAdmiration = 0;
        }

        relativeLayout.setTag(mIsAdmiration);

        if (mIsAdmiration == 0) {
            Glide.with(context.getApplicationContext())
                    .load(R.mipmap.admiration_normal)
                    .asBitmap()
                    .centerCrop()
                    .into(imageView);

        }else if (mIsAdmiration == 1) {
            Glide.with(context.getApplicationContext())
                    .load(R.mipmap.admiration_select)
                    .asBitmap()
                    .centerCrop()
                    .into(imageView);
        }
    }

    @Override
    public void getMessageNumSuccess(int messageNum) {

        // A count of 0 hides the badge instead of showing "0".
        if (messageNum == 0) {
            messageNumTv.setVisibility(View.GONE);
        } else {
            // The number is turned into a string first, because setText(int) treats an int as a
            // string resource id.
            messageNumTv.setText("" + messageNum);
            messageNumTv.setVisibility(View.VISIBLE);
        }

    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // This runs on the scheduler thread, which must not touch views, so it only posts
                // an empty message for the Handler to act on.
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper this Handler was created with, so the ViewPager only moves there
            // and never on the scheduler thread. Each tick advances one page; the large start
            // index keeps the position far from either end.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1); // 设置图片滚动
        }

    };
}
