/*
 * Server config read by fastjson, which fills beautyKey through its setter.
 */
package com.brimetor.common.bean;

/**
 * 应用服务器下发的配置 (Home.getConfig)
 */
public class ConfigBean {

    private String beautyKey;

    public String getBeautyKey() {
        return beautyKey;
    }

    public void setBeautyKey(String beautyKey) {
        this.beautyKey = beautyKey;
    }
}
