// Stand-in for NetEase NIM signalling's InviteParamBuilder: one invite (channel, invitee, request id).
package com.netease.nimlib.sdk.avsignalling.builder;

import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;

public class InviteParamBuilder {
    private final String mChannelId;
    private final String mAccount;
    private final String mRequestId;
    private boolean mOfflineEnabled;
    private String mCustomInfo;

    public InviteParamBuilder(String channelId, String account, String requestId) {
        mChannelId = channelId;
        mAccount = account;
        mRequestId = requestId;
    }

    public InviteParamBuilder offlineEnabled(boolean offlineEnabled) {
        mOfflineEnabled = offlineEnabled;
        return this;
    }

    public InviteParamBuilder customInfo(String customInfo) {
        mCustomInfo = customInfo;
        return this;
    }

    /**
     * The push config is dropped in this stub, unlike the SDK builder, which keeps it for the
     * invite's push.
     */
    public InviteParamBuilder pushConfig(SignallingPushConfig pushConfig) {
        return this;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getCustomInfo() {
        return mCustomInfo;
    }
}
