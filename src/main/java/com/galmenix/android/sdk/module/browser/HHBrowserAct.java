/*
 * In-app browser that loads a URL from the launching Intent, with the signed-in user's id and
 * token appended as query parameters. initView must have run before initData, because initData
 * calls loadUrl on the WebView found there. The two package clients then read and write
 * progressBar and title and call back into callDoctor and openExternalUrl. Back and the home
 * button step through WebView history before leaving; the close menu item finishes at once.
 */
package com.galmenix.android.sdk.module.browser;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.core.net.RequestParams;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;
import com.galmenix.android.sdk.uikit.utils.WebViewConfigurer;
import com.orhanobut.logger.Logger;

import java.net.URISyntaxException;
import java.util.HashMap;

public class HHBrowserAct extends HHActivity {
    private WebView webView;
    /**
     * Holds the "HH.TITLE" extra; while it is empty, the chrome client replaces the placeholder
     * title with the page's own title.
     */
    String title;
    ProgressBar progressBar;

    @Override
    protected int bindContentLayout() {
        return R.layout.activity_hh_browser_layout;
    }

    @Override
    protected void initData() {
        super.initData();
        title = getIntent().getStringExtra("HH.TITLE");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("加载中");
        }

        String url = getIntent().getStringExtra("URL");
        // Without a URL nothing is loaded and the placeholder title stays.
        if (TextUtils.isEmpty(url)) return;

        String uuid = UserSession.getUserId(this);
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(uuid)) {
            params.put("uuid", uuid);
        }
        String token = UserSession.getToken(this);
        if (!TextUtils.isEmpty(token)) {
            params.put("userToken", token);
        }
        String param = RequestParams.buildQueryString(params);
        String requestUrl;
        if (url.contains("?")) {
            requestUrl = url + "&" + param;
        } else {
            requestUrl = url + "?" + param;
        }
        Logger.e("request url:" + requestUrl);
        webView.loadUrl(requestUrl);
    }

    @Override
    protected void initView() {
        initActionBar(findViewById(R.id.toolbar));
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.hh_progress);

        WebViewConfigurer.configure(webView);
        setupWebView();
        HHStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hh_menu_close, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The null check lets this handler run before webView has been assigned.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.close) {
            finish();
            return true;
        }
        return false;
    }

    final void callDoctor() {
        HHDoctor.callForAdult(this, null);
    }

    private void setupWebView() {
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));
    }

    final void openExternalUrl(String url) throws URISyntaxException {
        // A malformed URI throws URISyntaxException, which the WebView client catches and logs.
        final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component stops the parsed URI from naming an exact target, so the system
        // resolves it among browsable activities.
        intent.setComponent(null);
        startActivity(intent);
    }
}
