/*
 * Fetches the signed-in user's profile through CommonHttpUtil and stores it in CommonAppConfig.
 */
package com.brimetor.main.http;

import com.alibaba.fastjson.JSON;
import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.bean.UserBean;
import com.brimetor.common.http.CommonHttpUtil;
import com.brimetor.common.interfaces.CommonCallback;

public class MainHttpUtil {

    /**
     * 用 uid 和 token 取用户基本信息，同时存入 CommonAppConfig；token 失效时服务器答 700
     */
    public static void getBaseInfo(String uid, String token, CommonCallback<UserBean> callback) {
        // The tag "getBaseInfo" is what cancel takes to drop this request.
        CommonHttpUtil.request("getBaseInfo", "User.getBaseInfo", (code, msg, info) -> {
            UserBean bean = null;
            // On code 700 the login-invalid event has already been posted and the callback gets
            // null; the stored profile stays unchanged.
            if (code == 0 && info.length > 0) {
                bean = JSON.parseObject(info[0], UserBean.class);
                CommonAppConfig.getInstance().setUserBean(bean);
            }
            callback.callback(bean);
        }, "uid", uid, "token", token);
    }

    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }
}
