/*
 * Opens fixed destinations from the application context: the invitation progress page in the
 * in-app web view, and the system contacts list.
 */
package com.brimetor.common.utils;

import android.content.Intent;
import android.provider.ContactsContract;

import com.brimetor.common.HtmlConfig;
import com.brimetor.common.activity.WebViewShopActivity;
import com.brimetor.yunyi.AppContext;

/**
 * 页面跳转
 */
public class RouteUtil {

    //邀请奖金进度：商城的进度页
    public static void forwardInvitationProgressActivity() {
        WebViewShopActivity.forward(AppContext.sInstance, HtmlConfig.INVITATION_PROGRESS);
    }

    //通讯录
    public static void forwardBookList() {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        // A new task lets this start succeed without an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.sInstance.startActivity(intent);
    }
}
