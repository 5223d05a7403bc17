/*
 * Holds the process-wide server addresses and one lazily made instance with the signed-in user's
 * id, token, mobile, mid, profile, config and beauty key. setLoginInfo fills the login fields and
 * can copy them into SpUtil under the keys uid, token, mobile and mid. clearLoginInfo empties
 * those fields and removes the same keys, so memory and storage stay in step. The network helpers
 * fill in the profile and config after their calls succeed.
 */
package com.brimetor.common;

import android.content.pm.PackageManager;

import com.brimetor.common.bean.ConfigBean;
import com.brimetor.common.bean.UserBean;
import com.brimetor.common.utils.SpUtil;
import com.brimetor.yunyi.AppContext;

/**
 * 全局配置与当前登录信息
 */
public class CommonAppConfig {

    // 应用服务器与商城页地址
    public static String HOST = "https://app.server.invalid";
    public static String HOST_SHOP = "https://shop.server.invalid";
    // 激励视频广告位 id
    public static String AD_REWARD_VERTICAL = "000000000";

    /**
     * Made by the first getInstance call and kept for the life of the process.
     */
    private static CommonAppConfig sInstance;

    private String mUid;
    private String mToken;
    private String mMobile;
    private String mMid;
    private UserBean mUserBean;
    private ConfigBean mConfig;
    private String mBeautyKey;

    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CommonAppConfig();
        }
        return sInstance;
    }

    /**
     * @param save 同时存入 SpUtil
     */
    public void setLoginInfo(String uid, String token, String mobile, String mid, boolean save) {
        mUid = uid;
        mToken = token;
        mMobile = mobile;
        mMid = mid;
        // When save is false the values live only in memory and are gone once the process ends.
        if (save) {
            SpUtil.getInstance().setMultiStringValue("uid", uid, "token", token,
                    "mobile", mobile, "mid", mid);
        }
    }

    public void clearLoginInfo() {
        mUid = null;
        mToken = null;
        mMobile = null;
        mMid = null;
        // The profile goes with the login, but the config and beauty key are kept.
        mUserBean = null;
        SpUtil.getInstance().removeValue("uid", "token", "mobile", "mid");
    }

    public String getmMid() {
        return mMid;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public ConfigBean getConfig() {
        return mConfig;
    }

    public void setConfig(ConfigBean config) {
        mConfig = config;
    }

    public String getBeautyKey() {
        return mBeautyKey;
    }

    public void setBeautyKey(String beautyKey) {
        mBeautyKey = beautyKey;
    }

    public static boolean isAppExist(String packageName) {
        try {
            AppContext.sInstance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
