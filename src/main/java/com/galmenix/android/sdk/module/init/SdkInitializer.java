/*
 * Sets up the SDK at startup. Security info is created only in the main process, then logging, the
 * NIM client and the user session are initialized in that order. NIM initialization combines a
 * login info with options built from the optional push config. The login info comes from the
 * app-supplied OpenLoginInfo provider when InnovationConfig.openLoginInfo is set, and from the
 * cached account otherwise. In the main process, notifications are also enabled and the
 * incoming-call observer is registered.
 */
package com.galmenix.android.sdk.module.init;

import android.content.Context;
import android.graphics.Color;

import com.galmenix.android.sdk.config.HHPushConfig;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.core.net.HHSecurityInfo;
import com.galmenix.android.sdk.module.log.LogInitializer;
import com.galmenix.android.sdk.module.innovation.InnovationConfig;
import com.galmenix.android.sdk.module.innovation.listener.OpenLoginInfo;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.module.video.avchat.ObserveIncoming;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.orhanobut.logger.Logger;

public class SdkInitializer {

    public static void init(Context context, HHPushConfig pushConfig){
        // Other processes skip security info but still get logging, NIM init and the session step.
        if (NIMUtil.isMainProcess(context)) {
            HHSecurityInfo.getInstance().create(context);
        }
        // Logging is set up before initNim, whose buildLoginInfo may write to the logger.
        LogInitializer.initLogger(context);
        initNim(context, pushConfig);
        UserSession.onSdkInit(context);
    }

    private static void initNim(Context context, HHPushConfig pushConfig) {
        // Runs in every process. The login info is null when open login info is on but no provider
        // has been set.
        NIMClient.init(context, buildLoginInfo(context), buildSdkOptions(pushConfig));
        if (NIMUtil.isMainProcess(context)) {
            // 在主进程设置通知栏消息提醒
            NIMClient.toggleNotification(true);
            ObserveIncoming.getInstance(context).register(true);
        }
    }

    private static SDKOptions buildSdkOptions(HHPushConfig pushConfig) {
        SDKOptions options = new SDKOptions();
        options.appKey = "YOUR_NIM_APP_KEY";
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        // Without a push config, the notification entrance, small icon and mix push stay at their
        // defaults; the settings below apply either way.
        if(pushConfig != null){
            statusBarNotificationConfig.notificationEntrance = pushConfig.notificationEntrance;
            statusBarNotificationConfig.notificationSmallIconId = pushConfig.notificationSmallIconId;
            options.mixPushConfig = buildMixPushConfig(pushConfig);
        }
        statusBarNotificationConfig.titleOnlyShowAppName = true;
        // The LED blinks green, on for 1000 ms and off for 1500 ms.
        statusBarNotificationConfig.ledARGB = Color.GREEN;
        statusBarNotificationConfig.ledOnMs = 1000;
        statusBarNotificationConfig.ledOffMs = 1500;
        statusBarNotificationConfig.showBadge = true;
        options.statusBarNotificationConfig = statusBarNotificationConfig;
        options.preloadAttach = true;
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";
        options.sessionReadAck = true;
        // Manifest checking is on only when SdkSettings.debug is true.
        options.checkManifestConfig = SdkSettings.debug;
        return options;
    }

    /**
     * Copies the xm app id, key and certificate name and the hw and vivo certificate names;
     * buildSdkOptions calls this only with a non-null config.
     */
    private static MixPushConfig buildMixPushConfig(HHPushConfig pushConfig) {
        MixPushConfig config = new MixPushConfig();
        config.xmAppId = pushConfig.xmAppId;
        config.xmAppKey = pushConfig.xmAppKey;
        config.xmCertificateName = pushConfig.xmCertificateName;
        config.hwCertificateName = pushConfig.hwCertificateName;
        config.vivoCertificateName = pushConfig.vivoCertificateName;
        return config;
    }

    private static LoginInfo buildLoginInfo(Context context) {
        // With openLoginInfo on, the cached account is not consulted, and a null result from the
        // provider is passed through unchanged.
        if(InnovationConfig.openLoginInfo) {
            Logger.e("now user open login info");
            return OpenLoginInfo.get(context);
        }
        return HHNIMAccount.getInstance().getCacheInfo(context);
    }
}
