package com.brimetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.activity.AbsActivity;
import com.brimetor.common.activity.WebViewShopActivity;
import com.brimetor.common.utils.JsPay;
import com.brimetor.yunyi.R;

/**
 * 主页：在 WebView 中打开商城首页
 */
public class MainActivity extends AbsActivity {

    protected WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        mWebView = findViewById(R.id.webview_main);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JsPay(mWebView, this, this, getSupportFragmentManager()), WebViewShopActivity.JS_NAME);
        mWebView.loadUrl(CommonAppConfig.HOST_SHOP);
    }

    public static void forward(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }
}
