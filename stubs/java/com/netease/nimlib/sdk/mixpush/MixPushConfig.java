// Stand-in for NetEase NIM SDK's MixPushConfig: write-only vendor push settings.
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
    public String vivoCertificateName;
}
