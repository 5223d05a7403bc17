/*
 * Web shop page opened at the shop's root address; loading and the script bridge come from
 * WebViewShopActivity.
 */
package com.brimetor.main.activity;

import android.content.Context;
import android.content.Intent;

import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.activity.WebViewShopActivity;

/**
 * 主页：商城首页
 */
public class MainActivity extends WebViewShopActivity {

    public static void forward(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(URL, CommonAppConfig.HOST_SHOP);
        // No new-task flag is added here, so the context must be an Activity.
        context.startActivity(intent);
    }
}
