// Stand-in for NetEase NIM signalling's SignallingServiceObserver: event registrations.
package com.netease.nimlib.sdk.avsignalling;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;

import java.util.ArrayList;

public interface SignallingServiceObserver {
    void observeOnlineNotification(Observer<ChannelCommonEvent> observer, boolean register);

    void observeOfflineNotification(Observer<ArrayList<ChannelCommonEvent>> observer, boolean register);

    void observeOtherClientInviteAckNotification(Observer<InviteAckEvent> observer, boolean register);
}
