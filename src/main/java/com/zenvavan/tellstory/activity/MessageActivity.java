/*
 * Shows the user's messages in a list that loads pages of 10, with pull to refresh and load more.
 * Requests go through MessagePresenter, which answers through the MessageIView callbacks below.
 * init reads the stored user id, binds the adapter to the shared list, asks for page 1 and then
 * asks for the message state change. isRefresh and isLoadMore are set just before each pull and
 * decide whether a result replaces or extends the list. currentPage holds the next page to ask
 * for.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.MessageAdapter;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.MessageIView;
import com.zenvavan.tellstory.model.MessageModel;
import com.zenvavan.tellstory.presenter.MessagePresenter;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.zenvavan.tellstory.view.RefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @类说明: 消息
 */
public class MessageActivity extends BaseActivity implements MessageIView {

    private Context context;
    private MessagePresenter messagePresenter;
    /**
     * -1 when no user id is stored; it is passed to the presenter as is.
     */
    private int userId;
    /**
     * Next page to request. It starts at 1 and rises by one after each non-empty result.
     */
    private int currentPage = 1;
    /**
     * The same list object is handed to the adapter and is only cleared or appended in place, so
     * notifyDataSetChanged sees the changes.
     */
    private List<MessageModel> mMessageModels;
    private MessageAdapter messageAdapter;
    /**
     * Both flags are false for the first load; a result then takes the plain append branch.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Page size sent with every request.
     */
    private int size = 10;
    private int pageSum;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.no_data_ll)
    private LinearLayout noDataLl;

    @ViewInject(R.id.record_rv)
    private RefreshableView refreshableView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // 以注解形式自动注入控件
        x.view().inject(this);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    // 初始化
    public void init(){

        context = this;
        titleTv.setText(getString(R.string.ma_title));

        userId = SPUtils.getInt(Constant.USER_ID, -1);

        // Created before any request, because the refresh listener and the empty-view click both
        // call it.
        messagePresenter = new MessagePresenter(context, this);

        mMessageModels = new ArrayList<>();
        messageAdapter = new MessageAdapter(context, mMessageModels);
        refreshableView.listView.setAdapter(messageAdapter);

        // 获取消息
        messagePresenter.getMessage(userId, size, currentPage, true);
        // 修改消息状态
        messagePresenter.modifyMessageState(userId);

        // Refresh asks for page 1 and clears the last-page flag. Load more asks for
        // currentPage, which already points past the last page loaded. The last argument is false
        // here and true only for the first load and the empty-view retry.
        refreshableView.setUpdateListener(new RefreshableView.UpdateListener() {

            @Override
            public void refresh() {

                refreshableView.setIsLast(false);

                isRefresh = true;
                isLoadMore = false;

                // 获取消息
                messagePresenter.getMessage(userId, size, 1, false);
            }

            @Override
            public void loadMore() {

                isRefresh = false;
                isLoadMore = true;

                // 获取消息
                messagePresenter.getMessage(userId, size, currentPage, false);
            }
        });
    }

    @Event({R.id.back_iv, R.id.no_data_ll})
    private void getEvent(View v){

        switch (v.getId()) {

            case R.id.back_iv:
                finish();
                break;

            case R.id.no_data_ll:
                // 获取消息
                messagePresenter.getMessage(userId, size, currentPage, true);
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
    public void getMessageSuccess(List<MessageModel> messageModels, int pageSum, int messageSum) {

        // A total of zero shows the empty view, finishes a pending refresh or load more and
        // leaves the list, pageSum and the page counter unchanged, but for an empty refresh.
        if(messageSum > 0){
            // 显示消息
            refreshableView.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);

            // Kept only from non-empty results. It is the bound used to mark the last page.
            this.pageSum = pageSum;

            if(isRefresh){
                // Example with pageSum 3: a refresh sets 1, which becomes 2 below; two load-mores
                // take it to 4, and since 4 > 3 the list is marked last.
                currentPage = 1;
                mMessageModels.clear();
                mMessageModels.addAll(messageModels);
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                mMessageModels.addAll(messageModels);
                refreshableView.finishLoadMore();
            } else {
                mMessageModels.addAll(messageModels);
            }

            currentPage ++;

            // Once marked last, no further load more is offered until a refresh clears the flag
            // again.
            if(currentPage > pageSum){
                refreshableView.setIsLast(true);
            }

            messageAdapter.notifyDataSetChanged();

        } else {
            // 不显示消息
            refreshableView.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
            if (isRefresh) {
                currentPage = 1;
                refreshableView.finishRefreshing();
            } else if (isLoadMore) {
                refreshableView.finishLoadMore();
            }
        }
    }

    @Override
    public void getMessageFailure(String message) {
        ToastUtils.toast(context, message);
        // A failure leaves the list, pageSum and currentPage as they were and only ends the
        // pending pull.
        if (isRefresh) {
            refreshableView.finishRefreshing();
        } else if (isLoadMore) {
            refreshableView.finishLoadMore();
        }
    }

}
