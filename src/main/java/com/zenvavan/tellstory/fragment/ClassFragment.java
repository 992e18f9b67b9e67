/*
 * Shows the category page from Constant.CATEGORY_URL in a WebView and turns a category pick in
 * that page into a native screen. init loads the page, registers a JavaScript bridge and enables
 * script and DOM storage with caching off. Page script calls the bridge with a JSON string, and
 * the bridge opens ClasssActivity for the chosen class.
 */
package com.zenvavan.tellstory.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.activity.ClasssActivity;
import com.zenvavan.tellstory.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClassFragment extends BaseFragment {

    @ViewInject(R.id.webview)
    private WebView webView;

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        x.view().inject(this, view);
        init();
        return view;
    }

    private void init() {
        context = getActivity();
        webView.loadUrl(Constant.CATEGORY_URL);
        // The bridge object is exposed to page script under the name android, so the page calls
        // android.getClass(json).
        webView.addJavascriptInterface(new JsInteration(), "android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
    }

    public class JsInteration {
        @JavascriptInterface
        public void getClass(String classData) {
            try {
                JSONObject classJo = new JSONObject(classData);
                int classId = classJo.optInt("class", 0);
                Intent intent = new Intent(context, ClasssActivity.class);
                intent.putExtra("classId", classId);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
