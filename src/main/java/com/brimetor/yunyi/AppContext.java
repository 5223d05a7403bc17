/*
 * Application subclass that publishes itself through a static field, sets up Logger at startup and
 * hands a beauty key on to the common config.
 */
package com.brimetor.yunyi;

import android.app.Application;

import com.brimetor.common.CommonAppConfig;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class AppContext extends Application {

    public static AppContext sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Logger.clearLogAdapters();
        // Clearing first leaves Logger with only this one Android adapter.
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * 保存配置下发的美颜 key
     */
    public void initBeautySdk(String key) {
        CommonAppConfig.getInstance().setBeautyKey(key);
    }
}
