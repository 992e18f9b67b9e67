/*
 * A vertical LinearLayout stacks a header, hidden by a negative top margin equal to its height,
 * above a ListView it creates and whose touches it watches. Pulling down while the list sits at
 * its top stretches that margin and flips an arrow and text past half the allowed limit. On
 * release the header either snaps back or enters the refreshing state and calls
 * UpdateListener.refresh, and the host must then call finishRefreshing. Dragging up at the last
 * row adds a footer and calls loadMore once until finishLoadMore. pullStatus and loadStatus,
 * shared by all these paths, gate each gesture.
 */
package com.zenvavan.tellstory.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.utils.DensityUtil;
import com.zenvavan.tellstory.utils.ToastUtils;

/**
 * 自定义下拉刷新View
 * 1、获取firstVisibleItem值
 * 2、对touch事件进行判断，向上滑动的MOVE不拦截，向下滑动的MOVE拦截
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
    /**
     * Durations in milliseconds for bucketing the time since the last refresh; a month is taken as
     * 30 days and a year as 12 such months, so 360 days.
     */
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long ONE_YEAR = 12 * ONE_MONTH;
    /**
     * Holds one of the three PULL_STATUS values; onTouch consumes the touch whenever it is PULL or
     * REFRESHING.
     */
    private int pullStatus = 0;
    private final int PULL_STATUS_NORMAL = 0;
    private final int PULL_STATUS_PULL = 1;
    private final int PULL_STATUS_REFRESHING = 2;
    private View footView;
    private View headView;
    /**
     * Header height in px from 63dp; it is also the hidden header's negative margin and the footer
     * height.
     */
    private int headHeight;
    /**
     * Finger travel since ACTION_DOWN, positive downward; actualDistance is the header margin
     * derived from it.
     */
    private int distance;
    private int actualDistance;
    /**
     * Upper bound for the header margin, headHeight plus 100 px; half of it is the threshold both
     * for flipping the arrow and for refreshing on release.
     */
    private int allowMoveDistanceForHeadView;
    private ImageView arrowIv;
    private ProgressBar progressBar;
    private TextView timeTv;
    private TextView descriptionTv;
    /**
     * These two flags record which way the arrow points, so each flip animation runs once per
     * crossing of the threshold.
     */
    private boolean isPull = true;
    private boolean isUp = false;
    private Context context;
    public ListView listView;
    private MarginLayoutParams headViewLayoutParams;
    private MarginLayoutParams footViewLayoutParams;
    private MarginLayoutParams listViewLayoutParams;
    public UpdateListener updateListener;
    private SharedPreferences preferences;
    private String key;
    private long lastUpdateTime;
    private float yDown, yMove;
    /**
     * Cleared when a load starts and set again only by finishLoadMore.
     */
    public boolean ableToLoad = true;// 防止加载到一半多次上拉

    public RefreshableView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor. It puts the header at child index 0 and the list at 1, while
     * the footer is kept aside and attached to the list only during a load.
     */
    public void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        headView = LayoutInflater.from(context).inflate(R.layout.layout_head_view, null, true);
        footView = LayoutInflater.from(context).inflate(R.layout.layout_foot_view, null, true);
        listView = new ListView(context);
        listView.setDivider(null);

        arrowIv = (ImageView) headView.findViewById(R.id.arrow_iv);
        progressBar = (ProgressBar) headView.findViewById(R.id.progress_bar);
        descriptionTv = (TextView) headView.findViewById(R.id.description_tv);
        timeTv = (TextView) headView.findViewById(R.id.time_tv);
        headHeight = DensityUtil.dip2px(context, 63);
        allowMoveDistanceForHeadView = headHeight + 100;

        headViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight);
        footViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight);
        listViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A negative top margin equal to the header's own height pushes it entirely above the top
        // edge.
        headViewLayoutParams.setMargins(0, -headHeight, 0, 0);
        addView(headView, 0, headViewLayoutParams);
        addView(listView, 1, listViewLayoutParams);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is built from the runtime class name, so a subclass keeps its own last-refresh
        // time.
        key = getClass().getSimpleName() + "666";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Attaches this view as the list's touch listener on each layout pass, so gestures on the
        // list reach onTouch.
        listView.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {// 视图绘制回调
        super.onDraw(canvas);

    }

    /**
     * Returning true consumes the event, so the list does not scroll while the header is pulled or
     * refreshing; otherwise the list handles the touch itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDown = event.getRawY();
                // A new gesture starts with no travel, so a plain tap reuses nothing of the last
                // pull.
                distance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs on every move so the time label is current whenever the header comes into
                // view.
                updateTime();
                yMove = event.getRawY();
                distance = (int) (yMove - yDown);
                if (distance > 0) {
                    // 回到顶部后才可以
                    if (loadStatus == LOAD_NORMAL) {
                        // The header moves at half the finger speed: with headHeight 126, a 200 px
                        // drag gives a margin of -126 + 100 = -26, so 100 px of header show. No
                        // pull starts while a load is running.
                        if (isAbleToPull(event)) {
                            // distance为滑动的距离，-headHeight为1个HeadView下滑整个布局
                            actualDistance = -headHeight + distance / 2;
                            // 未超过可滑动的距离allowMoveDistanceForHeadView，且不在刷新状态时才拉伸
                            if (actualDistance < allowMoveDistanceForHeadView && pullStatus != PULL_STATUS_REFRESHING) {
                                headViewLayoutParams.topMargin = actualDistance;// 改变间距，实现拉伸
                                headView.setLayoutParams(headViewLayoutParams);
                                updateHeadView();// 改变箭头样式，更新描述文字
                                // 拉动状态
                                pullStatus = PULL_STATUS_PULL;
                            }
                        }
                    }
                } else if (distance < 0) {
                    // 上滑且处于正常状态时加载更多
                    if (pullStatus == PULL_STATUS_NORMAL)
                        showLoadMore();
                } else if (pullStatus != PULL_STATUS_REFRESHING) {
                    // A move with no net vertical travel resets the state to NORMAL, but for a
                    // refresh under way.
                    pullStatus = PULL_STATUS_NORMAL;
                }
                break;
            case MotionEvent.ACTION_UP:
                listView.setPressed(false);// 取消按下状态
                listView.setFocusable(false);//设置控件没焦点
                listView.setFocusableInTouchMode(false);//设置控件在触摸模式下没焦点
                // A release while refreshing changes nothing. A pull dragged back above its start
                // is still released, so the header goes back or refreshes as it shows.
                if (pullStatus != PULL_STATUS_REFRESHING && (distance > 0 || pullStatus == PULL_STATUS_PULL)) {
                    // 下拉后可以刷新的距离确定
                    if (isAbleToPull(event)) {
                        // Release refreshes past half the allowed margin. With headHeight 126 the
                        // limit is 226, so the margin must exceed 113, which takes a drag
                        // of at least 480 px.
                        if (actualDistance > allowMoveDistanceForHeadView / 2) {
                            // 下拉达到一定比例，刷新
                            pullStatus = PULL_STATUS_REFRESHING;
                            refrehTask(); // 刷新任务
                        } else {
                            // 没有拉到足够距离，复位，不刷新
                            headViewLayoutParams.topMargin = -headHeight;
                            headView.setLayoutParams(headViewLayoutParams);
                            pullStatus = PULL_STATUS_NORMAL;
                        }
                        // 更新描述文字
                        updateDescription();
                    }
                }
                break;
        }

        // 是否刷新状态，是拦截，不是直接传递给ListView控件
        return pullStatus == PULL_STATUS_PULL || pullStatus == PULL_STATUS_REFRESHING;
    }

    /**
     * 判断ListView是否已滚动到顶部
     *
     * @return 是否到顶部
     */
    private boolean isAbleToPull(MotionEvent event) {

        // An empty list, with no child at index 0, counts as being at the top; otherwise position
        // 0 must be visible with its top flush at 0. The event argument is not read.
        boolean isAbleToPull = true;

        View firstVisibleItemView = listView.getChildAt(0);

        // 列表中有子项时
        if (firstVisibleItemView != null) {
            int firstVisibleItemPosition = listView.getFirstVisiblePosition();
            // 是第一个可见的item并且没滑动（ 且是top）
            if (firstVisibleItemPosition == 0 && firstVisibleItemView.getTop() == 0) {
                isAbleToPull = true;
            } else {
                isAbleToPull = false;
            }
        }

        return isAbleToPull;
    }

    /**
     * A margin of 0 shows the whole header, and the progress bar replaces the arrow before the
     * listener is told. finishRefreshing undoes each of these steps.
     */
    private void refrehTask() {
        // 设为0，正好一个headheight高度
        headViewLayoutParams.topMargin = 0;
        headView.setLayoutParams(headViewLayoutParams);
        arrowIv.clearAnimation();
        progressBar.setVisibility(View.VISIBLE);
        arrowIv.setVisibility(View.GONE);
        if (updateListener != null)
            updateListener.refresh();
    }

    // 刷新状态改变，不同样式
    private void updateHeadView() {
        rotateArrow();
        updateDescription();
    }

    private void rotateArrow() {
        // 超过可下拉距离的一半时
        if (actualDistance > allowMoveDistanceForHeadView / 2) {
            // isPull判断箭头是否尚未翻转
            if (isPull) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.down);
                // fillAfter keeps the arrow at its final rotation after the animation ends,
                // instead of snapping back.
                animation.setFillBefore(false);
                animation.setFillAfter(true);
                arrowIv.startAnimation(animation);

                isPull = false;
                isUp = true;
            }
        } else if (isUp) {
            // The reverse animation runs only if the arrow was flipped, i.e. when a pull drops
            // back below half the limit.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up);
            animation.setFillBefore(false);
            animation.setFillAfter(true);
            arrowIv.startAnimation(animation);

            isPull = true;
            isUp = false;
        }
    }

    // 更新描述字段
    private void updateDescription() {
        // NORMAL and a short pull share the pull prompt, a pull past half the limit shows the
        // release prompt, and REFRESHING shows the refreshing text.
        if (pullStatus == PULL_STATUS_NORMAL) {
            descriptionTv.setText(context.getResources().getString(R.string.common_pull_refresh));
        } else if (pullStatus == PULL_STATUS_PULL) {
            if (actualDistance > allowMoveDistanceForHeadView / 2) {
                descriptionTv.setText(context.getResources().getString(R.string.release_refresh));
            } else {
                descriptionTv.setText(context.getResources().getString(R.string.common_pull_refresh));
            }
        } else if (pullStatus == PULL_STATUS_REFRESHING) {
            descriptionTv.setText(context.getResources().getString(R.string.refreshing));
        }
    }

    private void updateTime() {
        String showTime = "";
        // A value of -1 means no refresh time has been stored yet; this is checked before the
        // elapsed time is used.
        lastUpdateTime = preferences.getLong(key, -1);
        long curTime = System.currentTimeMillis();
        // Elapsed time is truncated into the largest unit below it: 90 minutes falls under ONE_DAY
        // and shows 1 hour. A negative gap, from a clock set back, gives the time-error text.
        long time = curTime - lastUpdateTime;

        if (lastUpdateTime == -1) {
            showTime = getResources().getString(R.string.not_updated_yet);
        } else if (time < 0) {
            showTime = getResources().getString(R.string.time_error);
        } else if (time < ONE_MINUTE) {
            showTime = getResources().getString(R.string.updated_just_now);
        } else if (time < ONE_HOUR) {
            long minute = time / ONE_MINUTE;
            String format = minute + context.getResources().getString(R.string.common_minute);
            showTime = String.format(getResources().getString(R.string.updated_at), format);
        } else if (time < ONE_DAY) {
            long hour = time / ONE_HOUR;
            String format = hour + context.getResources().getString(R.string.common_hour);
            showTime = String.format(getResources().getString(R.string.updated_at), format);
        } else if (time < ONE_MONTH) {
            long day = time / ONE_DAY;
            String format = day + context.getResources().getString(R.string.common_day);
            showTime = String.format(getResources().getString(R.string.updated_at), format);
        } else if (time < ONE_YEAR) {
            long month = time / ONE_MONTH;
            String format = month + context.getResources().getString(R.string.common_month);
            showTime = String.format(getResources().getString(R.string.updated_at), format);
        } else {
            long year = time / ONE_YEAR;
            String format = year + context.getResources().getString(R.string.common_year);
            showTime = String.format(getResources().getString(R.string.updated_at), format);
        }
        timeTv.setText(showTime);
    }

    // 刷新完成后恢复（改变头布局，将布局顶部移到一个headHeight值以上，显示箭头）
    public void finishRefreshing() {
        // Restores the hidden margin, swaps the progress bar back for the arrow and resets the
        // state so the next pull can start. commit writes the time to preferences synchronously.
        headViewLayoutParams.topMargin = -headHeight;
        headView.setLayoutParams(headViewLayoutParams);
        arrowIv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        pullStatus = PULL_STATUS_NORMAL;
        // 存储时间
        preferences.edit().putLong(key, System.currentTimeMillis()).commit();
    }

    ///////////////////////// 上拉 START//////////////////////////////
    private int loadStatus = 0;
    /**
     * Any value other than LOAD_NORMAL blocks pull-to-refresh in onTouch, so the two loads never
     * overlap.
     */
    private final int LOAD_NORMAL = 0;
    private final int LOAD_LOADING = 1;
    /**
     * Set by the host through setIsLast; when true, reaching the end shows a toast instead of
     * loading.
     */
    private boolean isLast = false;

    /**
     * Called on upward moves while no pull is under way. The estimated content height must reach
     * the list height, so a list that fits on screen never loads more, and the adapter's last row
     * must be visible.
     */
    public void showLoadMore() {
        int ylistView = listView.getHeight();// listView高度
        int contentHeight = getContentHeight();
        // 内容长度大于可显高度、可加载更多标志位true
        if (contentHeight >= ylistView && ableToLoad) {
            // 可显示的最后位置
            int lastVisiblePosition = listView.getLastVisiblePosition();
            // 如果是最后一条数据
            if (lastVisiblePosition == listView.getAdapter().getCount() - 1) {
                if (isLast) {
                    ToastUtils.toast(context, context.getResources().getString(R.string.common_last_page));
                } else {
                    // 拿到最后一个可见的View
                    int firstVisibleItem = listView.getFirstVisiblePosition();
                    // ListView children cover only visible rows, so the child index is the
                    // position minus the first visible position: first 10 and last 17 gives child
                    // 7.
                    View viewbottom = listView.getChildAt(lastVisiblePosition - firstVisibleItem);
                    if (viewbottom != null) {
                        // 添加底部View
                        listView.addFooterView(footView);
                        // 开启加载更多
                        loadMoreTask();
                        // These two fields block repeat loads and pull-to-refresh until the host
                        // calls finishLoadMore.
                        loadStatus = LOAD_LOADING;
                        ableToLoad = false;
                    }
                }
            }
        }
    }

    // 通知监听器加载更多
    public void loadMoreTask() {
        if (updateListener != null)
            updateListener.loadMore();
    }

    /**
     * The host calls this when loading ends; it removes the footer and allows both the pull and
     * the next load again.
     */
    public void finishLoadMore() {
        // 移除底部View
        listView.removeFooterView(footView);
        loadStatus = LOAD_NORMAL;
        ableToLoad = true;
    }

    /**
     * Measures only the first row, with unspecified width and height since a spec of 0 means
     * UNSPECIFIED, and multiplies by the count. A 120 px row with divider height 0 and 10 rows
     * gives 1200; rows of other heights make this an estimate.
     */
    public int getContentHeight() {
        int contentHeight = 0;
        int count = listView.getCount();
        if (count > 0) {
            View listItem = listView.getAdapter().getView(0, null, listView);
            listItem.measure(0, 0);// 测量
            contentHeight = (listItem.getMeasuredHeight() + listView.getDividerHeight()) * count;// item*数量
        }
        return contentHeight;
    }

    /**
     * refresh fires when a pull is released past the threshold and loadMore when the end is
     * reached; the host answers them with finishRefreshing and finishLoadMore.
     */
    public interface UpdateListener {
        void refresh();

        void loadMore();
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    ///////////////////////// 上拉 END//////////////////////////////
}
