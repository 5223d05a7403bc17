// Stand-in for NetEase NIM signalling's SignallingService: channels, invites and control messages.
package com.netease.nimlib.sdk.avsignalling;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

public interface SignallingService {
    InvocationFuture<ChannelBaseInfo> create(ChannelType type, String channelName, String channelExt);

    InvocationFuture<ChannelFullInfo> join(String channelId, long uid, String customInfo, boolean offlineEnabled);

    InvocationFuture<Void> invite(InviteParamBuilder builder);

    InvocationFuture<Void> cancelInvite(InviteParamBuilder builder);

    InvocationFuture<ChannelFullInfo> acceptInviteAndJoin(InviteParamBuilder builder, long uid);

    InvocationFuture<Void> leave(String channelId, boolean offlineEnabled, String customInfo);

    InvocationFuture<Void> sendControl(String channelId, String accountId, String customInfo);
}
