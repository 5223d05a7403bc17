/*
 * Logs out by clearing login data held in the CommonAppConfig singleton.
 */
package com.brimetor.main.utils;

import com.brimetor.common.CommonAppConfig;

public class LoginUtil {

    /**
     * 退出登录：清除内存与本地保存的登录信息
     */
    public static void logout() {
        CommonAppConfig.getInstance().clearLoginInfo();
    }
}
