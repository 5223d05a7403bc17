/*
 * Profile data parsed from the server; fastjson maps the avatar key onto it.
 */
package com.brimetor.common.bean;

/**
 * 用户基本信息 (User.getBaseInfo)
 */
public class UserBean {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
