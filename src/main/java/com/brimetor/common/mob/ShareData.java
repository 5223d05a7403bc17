/*
 * Mutable holder for share content; MobShareUtil reads the title, description and web link and
 * joins them into the text it sends.
 */
package com.brimetor.common.mob;

/**
 * 分享内容
 */
public class ShareData {

    private String mTitle;
    private String mDes;
    private String mWebUrl;
    private String mImgUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }
}
