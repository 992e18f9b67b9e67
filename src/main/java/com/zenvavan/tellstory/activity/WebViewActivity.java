/*
 * Shows one web page in a full-screen WebView: onCreate inflates the layout, lets xUtils fill the
 * annotated field, then init configures the WebView and loads the url from the intent. The
 * on-screen back icon and the hardware back key both run goBack, which walks the WebView's history
 * and closes the activity only once no earlier page is left.
 */
package com.zenvavan.tellstory.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvavan.tellstory.R;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 应用内网页：打开传入的 url，返回时先退回网页历史，再关闭
 */
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Must follow setContentView and precede init: webView stays null until injection finds it
        // in the inflated layout.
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
        // The starting intent must carry extras; a missing url key falls back to an empty string.
        String url = getIntent().getExtras().getString("url", "");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Links open inside this WebView, so they build the history that back walks through.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Event({R.id.back_iv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the back key, so the default handling does not close the
            // activity behind goBack's back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
