/*
 * Turns on JavaScript, DOM storage and page-width layout for a WebView, zoomed out to fit the
 * screen.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfigurer {
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Mixed-content mode exists from API 21; compatibility mode lets an HTTPS page load some
        // HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
