/*
 * Shows a web page in a WebView, taking the address from the URL extra, with JavaScript on and a
 * JsPay object exposed to the page as "android". forward opens the page inside the app, while
 * jumpOutWeb hands an address to whichever outside app handles it.
 */
package com.brimetor.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimetor.common.R;
import com.brimetor.common.utils.JsPay;

/**
 * 商城网页；页面通过 JS 对象 JS_NAME 调用 JsPay
 */
public class WebViewShopActivity extends AppCompatActivity {

    public static final String JS_NAME = "android";
    protected static final String URL = "url";
    private WebView mWebView;

    public static void forward(Context context, String url) {
        Intent intent = new Intent(context, WebViewShopActivity.class);
        intent.putExtra(URL, url);
        // Starting from a non-activity context needs a new task; started from an Activity, the
        // page joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 在应用外（浏览器、支付宝）打开地址
     */
    public static void jumpOutWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.webview_main);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so the page's scripts can reach it on the first load.
        mWebView.addJavascriptInterface(new JsPay(mWebView, this, this, getSupportFragmentManager()), JS_NAME);
        mWebView.loadUrl(getIntent().getStringExtra(URL));
    }
}
