/*
 * Mirrors WebView load progress and page titles into the owning HHBrowserAct by writing its
 * package-visible progressBar and title fields directly.
 */
package com.galmenix.android.sdk.module.browser;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {
    final HHBrowserAct activity;

    BrowserChromeClient(HHBrowserAct activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
        // Any value below 100 shows the bar again, so a reload after a finished page brings it
        // back.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.INVISIBLE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A caller-supplied title wins; the page title is used only while the activity's title
        // field is null or empty.
        if (TextUtils.isEmpty(activity.title)) {
            activity.setTitle(title);
        }
    }
}
