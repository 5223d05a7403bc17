package com.brimetor.common;

/**
 * 商城 H5 页面地址
 */
public class HtmlConfig {

    //分享海报链接，后接 mid
    public static String SHARE_ID = CommonAppConfig.HOST_SHOP + "/share?mid=";
    //邀请奖金进度
    public static String INVITATION_PROGRESS = CommonAppConfig.HOST_SHOP + "/invitationProgress";
}
