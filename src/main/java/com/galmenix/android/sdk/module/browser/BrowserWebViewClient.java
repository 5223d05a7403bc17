package com.galmenix.android.sdk.module.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;

class BrowserWebViewClient extends WebViewClient {
    final HHBrowserAct activity;

    BrowserWebViewClient(HHBrowserAct activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.e("onReceivedError");
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A page whose certificate failed is never loaded: every way out of the dialog cancels.
        builder.setMessage("ssl证书验证失败");
        // Non-cancelable, so a touch outside cannot close the dialog while the handler is still
        // pending; the back key is routed through handleSslKey instead.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> confirmSsl(handler, dialog, which));
        builder.setNegativeButton("取消", (DialogInterface dialog, int which) -> cancelSsl(handler, dialog, which));
        builder.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> handleSslKey(handler, dialog, keyCode, event));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void confirmSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.cancel();
    }

    private static void cancelSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.cancel();
    }

    private static boolean handleSslKey(SslErrorHandler handler, DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP cancels once per back press; returning false for other keys
        // leaves them to the dialog's default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            handler.cancel();
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.e("url --->" + url);
        if (url != null && TextUtils.equals("hh://call", url.toLowerCase())) {
            activity.callDoctor();
            return true;
        }
        if (URLUtil.isValidUrl(url)) {
            // Returning false lets the WebView load the URL itself.
            return false;
        }
        // Links the WebView cannot load are handed to other apps as intent URIs
        try {
            activity.openExternalUrl(url);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        // Still true when the external launch failed, so the WebView never tries to load a URL it
        // cannot handle.
        return true;
    }

}
