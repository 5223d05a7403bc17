// Stand-in for NetEase NIM SDK's SDKOptions: write-only init options.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public String appKey;
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public MixPushConfig mixPushConfig;
    public boolean preloadAttach;
    public String databaseEncryptKey;
    public boolean sessionReadAck;
    public boolean checkManifestConfig;
}
