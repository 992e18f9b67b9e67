/*
 * Runs the keyword search screen, which has a panel of recent and hot keywords and a result list
 * that takes the panel's place during a query. Recent keywords live in a local table of
 * HistorySearchKeyModel rows opened through the application's DaoConfig. init reads that table and
 * updateHistorySearhKey rewrites it, and both rebuild the history panel through setSearch. Hot
 * keywords come from SearchPresenter, which also answers each live query through searchSuccess.
 * Tapping a keyword label, a result row, or the search icon with text records the keyword and
 * opens SearchResultActivity with it under the "keywords" extra.
 */
package com.zenvavan.tellstory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.adapter.SearchKeywordsAdapter;
import com.zenvavan.tellstory.application.MyApplication;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.iview.SearchIView;
import com.zenvavan.tellstory.model.HistorySearchKeyModel;
import com.zenvavan.tellstory.model.HotSearchKeyModel;
import com.zenvavan.tellstory.model.SearchResultModel;
import com.zenvavan.tellstory.presenter.SearchPresenter;
import com.zenvavan.tellstory.utils.DimenUtil;
import com.zenvavan.tellstory.utils.SPUtils;
import com.zenvavan.tellstory.utils.ScreenUtils;
import com.zenvavan.tellstory.utils.StringUtils;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchActivity extends BaseActivity implements SearchIView{

    private Context context;

    private SearchPresenter searchPresenter;

    /**
     * Page size and page number for live queries; page is never changed here, so only the first 20
     * matches are asked for.
     */
    private int size = 20;
    private int page = 1;

    @ViewInject(R.id.search_and_cancel_rl)
    private RelativeLayout searchAndCancelRl;
    @ViewInject(R.id.search_et)
    private EditText searchEt;
    @ViewInject(R.id.list_view)
    private ListView listView;
    @ViewInject(R.id.history_and_hot_ll)
    private LinearLayout historyAndHotLl;
    @ViewInject(R.id.hot_search_ll)
    private LinearLayout hotSearchLl;
    @ViewInject(R.id.history_search_ll)
    private LinearLayout historySearchLl;

    /**
     * Opened in init; the delete button and updateHistorySearhKey use it afterwards.
     */
    private DbManager dbManager;

    private int userId;

    private int height;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        x.view().inject(this);
        context = this;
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

        userId = SPUtils.getInt(Constant.USER_ID,-1);

        // Runs before the history panel is built below, because setSearch sizes its rows from
        // ScreenUtils.getScreenWidth.
        ScreenUtils.init(context);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;

        DbManager.DaoConfig daoConfig = ((MyApplication)context.getApplicationContext())
                .getDaoConfig();
        try {
            dbManager = x.getDb(daoConfig);
            List<HistorySearchKeyModel> historySearchKeyModelList
                    = dbManager.findAll(HistorySearchKeyModel.class);

            ArrayList<String> mHistorySearchKey = new ArrayList<>();
            if(historySearchKeyModelList != null){
                // Walks the rows from last to first, so the last row findAll returns appears first
                // in the panel.
                for(int i = historySearchKeyModelList.size() - 1;i>=0;i--){
                    mHistorySearchKey.add(historySearchKeyModelList.get(i).getSearchKey());
                }

                // When findAll gives null, the panel is not built and keeps its layout contents.
                setSearch(mHistorySearchKey,historySearchLl);
            }
        } catch (DbException e) {
            // A database error leaves the history panel unbuilt; hot keywords and the listeners
            // are still set up below.
            e.printStackTrace();
        }

        searchPresenter = new SearchPresenter(context,this);
        // The answer arrives in getHotSearchKeySuccess, which fills hotSearchLl.
        searchPresenter.getHotSearchKey();

        addSearchListeners();
    }

    @Event({R.id.cancel_tv, R.id.search_iv,R.id.delete_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.search_iv:
                String keywords = searchEt.getText().toString();
                // Empty input only shows the hint toast; nothing is stored or opened.
                if(StringUtils.isNotEmpty(keywords)){
                    updateHistorySearhKey(keywords);
                    Intent intent = new Intent(context,SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords",keywords);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    ToastUtils.toast(context,getString(R.string.sa_keywords_hint));
                }
                break;
            case R.id.delete_iv:
                try {
                    // Deletes every stored keyword row and then empties the panel; on a database
                    // error the panel keeps showing the old labels.
                    dbManager.delete(HistorySearchKeyModel.class);

                    historySearchLl.removeAllViews();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void addSearchListeners(){
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends a query on every change, including the change that empties the field;
                // results come back through searchSuccess.
                searchPresenter.getSearchResult(userId,s.toString(),size,page);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // An emptied field brings the keyword panel back in place of the results.
                if(StringUtils.isEmpty(str)){
                    listView.setVisibility(View.GONE);
                    historyAndHotLl.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString();
                    if(StringUtils.isNotEmpty(key)){
                        // The keyboard search key only runs the query; unlike the search icon, it
                        // neither records the keyword nor opens SearchResultActivity.
                        searchPresenter.getSearchResult(userId,key,size,page);
                    }
                }
                // Returning false leaves the action unhandled, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Lays out the strings as rows of labels inside label, starting a new row when the next label
     * does not fit. width is the screen width less 10 dp, and reamWidthTemp is the room left in
     * the current row; each label placed uses its measured width plus 8 dp. Example with width
     * 1000 px and 8 dp = 16 px: labels of 400 and 300 leave 584 and then 268. A 350 label does not
     * fit, so the row is closed and the same label is placed on a new row, leaving 634.
     */
    private void setSearch(ArrayList<String> datas, LinearLayout label) {
        // Clears the old labels first, so the panel shows just the list passed in.
        label.removeAllViews();
        LinearLayout ll_1 = new LinearLayout(context);
        LinearLayout.LayoutParams ll_1_LayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_1_LayoutParams.setMargins(0, (int) DimenUtil.dipToPx(
                context, 10), 0, 0);
        ll_1.setLayoutParams(ll_1_LayoutParams);

        boolean flag = false;

        float width = ScreenUtils.getScreenWidth() -
                DimenUtil.dipToPx(context,10);
        float reamWidthTemp = width;

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins((int)DimenUtil.dipToPx(
                context, 8), 0, 0, 0);

        for (int i = 0; i < datas.size(); i++) {
            // A row closed on the previous pass is attached here, and a fresh row begins.
            if (flag) {
                flag = false;
                label.addView(ll_1);
                // 换行
                ll_1 = new LinearLayout(context);
                ll_1.setLayoutParams(ll_1_LayoutParams);
            }
            TextView mTextView = (TextView) LayoutInflater.from(context).
                    inflate(R.layout.layout_history_search,null);
            mTextView.setText(datas.get(i));
            // Measuring with zero specs, which means unspecified, gives the label's natural width
            // for the fit checks below.
            mTextView.measure(0, 0);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label's own text is the keyword, so each click records it and opens the
                    // results.
                    String str = ((TextView)v).getText().toString();
                    updateHistorySearhKey(str);
                    Intent intent = new Intent(context,SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords",str);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            // 判断第一个是不是过长，过长换行
            if (width < mTextView.getMeasuredWidth()) {
                // A label wider than a whole row gets a row to itself, and the flag closes that
                // row on the next pass. The row being left is attached even if it is empty. The
                // next row starts with the full width.
                label.addView(ll_1);
                // 换行
                ll_1 = new LinearLayout(context);
                ll_1.setLayoutParams(ll_1_LayoutParams);
                ll_1.addView(mTextView);
                flag = true;
                reamWidthTemp = width;
            }
            // 第二个及其以后换行
            else if (reamWidthTemp < mTextView.getMeasuredWidth()) {
                flag = true;
                // Rewinds the index so this same label is tried again on the next pass, after the
                // flag has attached the full row.
                i--;
                reamWidthTemp = width;
            } else {
                reamWidthTemp = reamWidthTemp
                        - (mTextView.getMeasuredWidth() + DimenUtil.
                        dipToPx(context,8));
                if (ll_1.getChildCount() == 0) {
                    // 添加的第一个不加边距
                    ll_1.addView(mTextView);
                } else {
                    // Labels after the first in a row share mLayoutParams, which carries the 8 dp
                    // left margin counted in reamWidthTemp.
                    mTextView.setLayoutParams(mLayoutParams);
                    ll_1.addView(mTextView);
                }
            }
        }
        // removeView does nothing when the row is not attached, so the last row ends up attached
        // exactly once, after every earlier row.
        label.removeView(ll_1);
        label.addView(ll_1);
    }

    /**
     * Stores key as a recent search and then rebuilds the history panel from the table, last row
     * first, the same way init does.
     */
    public void updateHistorySearhKey(String key){
        HistorySearchKeyModel historySearchKeyModel = new HistorySearchKeyModel();
        historySearchKeyModel.setSearchKey(key);
        try {
            boolean isHaveKey = false;
            dbManager.save(historySearchKeyModel);
            List<HistorySearchKeyModel> historySearchKeyModelList =
                    dbManager.findAll(HistorySearchKeyModel.class);

            int keySize = historySearchKeyModelList.size();
            //最近搜索的关键字数量不超过10个
            if(keySize > 10){
                // Trims the table by deleting the first row findAll returned.
                dbManager.delete(historySearchKeyModelList.get(0));
            }
            for(int i = 0 ; i < keySize ; i++){
                String tempKey = historySearchKeyModelList.get(i).getSearchKey();
                // Matching uses String.equals, so keywords that differ only in case or spaces
                // count as different.
                if(tempKey.equals(historySearchKeyModel.getSearchKey())){
                    isHaveKey = true;
                    break;
                }
            }
            if(!isHaveKey){
                dbManager.save(historySearchKeyModel);
            }else {
                // Removes every row whose search_key column equals the keyword and then saves one
                // row, so the keyword is left with a single row written after the others.
                WhereBuilder builder = WhereBuilder.b();
                builder.and("search_key","=",historySearchKeyModel.getSearchKey());

                dbManager.delete(HistorySearchKeyModel.class,builder);

                dbManager.save(historySearchKeyModel);
            }

            List<HistorySearchKeyModel> mHistorySearchKeyModel =
                    dbManager.findAll(HistorySearchKeyModel.class);
            ArrayList<String> mHistorySearchKey = new ArrayList<>();
            for(int i = mHistorySearchKeyModel.size() - 1;i>=0;i--){
                mHistorySearchKey.add(mHistorySearchKeyModel.get(i).getSearchKey());
            }
            setSearch(mHistorySearchKey,historySearchLl);

        } catch (DbException e) {
            // On a database error the panel keeps its previous labels, and the caller still goes
            // on to open the results screen.
            e.printStackTrace();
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
    public void getHotSearchKeySuccess(List<HotSearchKeyModel> list) {
        // A null or empty list leaves the hot panel as it was.
        if(list != null && list.size() > 0){
            ArrayList<String> keys = new ArrayList<>();
            for(int i = 0 ; i < list.size(); i++){
                keys.add(list.get(i).getSearch_key());
            }

            setSearch(keys,hotSearchLl);
        }
    }

    @Override
    public void searchSuccess(final List<SearchResultModel> list) {
        // The result list replaces the panels even when no results come back. The adapter is
        // replaced in both cases, so an empty result clears the previous matches.
        listView.setVisibility(View.VISIBLE);
        historyAndHotLl.setVisibility(View.GONE);
        if(list != null){
            listView.setAdapter(new SearchKeywordsAdapter(context,list));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's story title, not the typed text, becomes the keyword that is
                    // recorded and passed on.
                    SearchResultModel searchResultModel = (SearchResultModel) parent.getItemAtPosition(position);
                    String title = searchResultModel.getStore_title();
                    updateHistorySearhKey(title);
                    Intent intent = new Intent(context,SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords",title);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }
}
