/*
 * Plain holder for the share status, title, content and URL. Each field has a getter and setter,
 * so fastjson can map JSON keys of the same names onto it.
 */
package com.brimetor.common.bean;

/**
 * 商城页 htmlShare 的参数
 */
public class HtmlShareBean {

    /**
     * Kept as text, not a number or boolean, so callers compare it as a string.
     */
    private String shareStatus;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    public String getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
