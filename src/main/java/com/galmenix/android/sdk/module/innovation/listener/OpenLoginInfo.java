/*
 * Holds one app-supplied login info provider in a static field. get() asks that provider for a NIM
 * LoginInfo and returns null when none is set.
 */
package com.galmenix.android.sdk.module.innovation.listener;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class OpenLoginInfo {

    private static OnGetLoginInfo mGetListener;

    /** 获取登录信息*/
    public interface OnGetLoginInfo {
        LoginInfo getLoginInfo(Context context);
    }

    /** 未设置监听时返回null*/
    public static LoginInfo get(Context context) {
        if(mGetListener == null) return null;
        return mGetListener.getLoginInfo(context);
    }

    /**
     * Replaces any earlier provider; passing null makes get() return null again.
     */
    public static void setListener(OnGetLoginInfo listener) {
        mGetListener = listener;
    }
}
