// The other side of the NetEase IM stand-in (NimCloud): a doctor or hearer account that a test or a try plays.
// Nothing happens by itself: each action is delivered on the main looper to the observers the code registered.
package stubs.nim;

import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.InvitedEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Peer {
    public final String mAccount;

    public Peer(long uuid) {
        mAccount = String.valueOf(uuid);
    }

    // Places a one-to-one call to the user (extra = order id); returns its chat id.
    public long call(String orderId) {
        AVChatData data = new AVChatData(NimCloud.newId(), mAccount, orderId);
        NimCloud.incoming.put(data.getChatId(), data);
        NimCloud.deliver(NimCloud.incomingObservers, data);
        return data.getChatId();
    }

    // Answers what waits for this account: a signalling invite (joins its channel: JOIN), then the
    // user's call (established) or the room (joined); either way this account's first frame follows.
    public void accept() {
        InviteParamBuilder invite = NimCloud.pendingInvite(null, mAccount, null);
        if (invite != null) {
            NimCloud.invites.remove(invite);
            signal(SignallingEventType.JOIN, invite.getChannelId(), invite.getCustomInfo());
        }
        boolean call = mAccount.equals(NimCloud.chatPeer);
        if (call || NimCloud.roomName != null) {
            NimCloud.deliverState(o -> {
                if (call) o.onCallEstablished();
                o.onUserJoined(mAccount);
                o.onFirstVideoFrameRendered(mAccount);
            });
        } else if (invite == null) {
            throw new IllegalStateException("nothing to accept for " + mAccount);
        }
    }

    // Declines an invite (REJECT) or the user's call (control command 9, then the chat ends).
    public void refuse() {
        InviteParamBuilder invite = NimCloud.pendingInvite(null, mAccount, null);
        if (invite != null) {
            NimCloud.invites.remove(invite);
            signal(SignallingEventType.REJECT, invite.getChannelId(), invite.getCustomInfo());
        } else if (mAccount.equals(NimCloud.chatPeer)) {
            long chatId = NimCloud.currentChatId;
            control(9);
            NimCloud.post(() -> {
                if (NimCloud.currentChatId == chatId) {
                    NimCloud.currentChatId = 0;
                    NimCloud.chatPeer = null;
                }
            });
        } else {
            throw new IllegalStateException("nothing to refuse for " + mAccount);
        }
    }

    // Withdraws this account's unanswered call, or leaves the call or room (onUserLeave); a call then ends.
    public void hangUp() {
        boolean withdrawn = NimCloud.incoming.values().removeIf(d -> d.getAccount().equals(mAccount));
        if (mAccount.equals(NimCloud.chatPeer)) {
            // ends after what was sent before it
            NimCloud.post(() -> {
                NimCloud.currentChatId = 0;
                NimCloud.chatPeer = null;
            });
        } else if (NimCloud.roomName == null) {
            if (!withdrawn) throw new IllegalStateException("no call with " + mAccount);
            return;
        }
        NimCloud.deliverState(o -> o.onUserLeave(mAccount, 0));
    }

    // A control command (5, 6, 8 ...) on the current chat or room.
    public void control(int command) {
        NimCloud.deliver(NimCloud.controlObservers, new AVChatControlEvent(NimCloud.currentChatId, mAccount, (byte) command));
    }

    // Engine callbacks as this side causes them, e.g. peer.state(o -> o.onNetworkQuality(...)).
    public void state(NimCloud.StateCall call) {
        NimCloud.deliverState(call);
    }

    public void notify(String content) {
        CustomNotification n = new CustomNotification();
        n.setSessionId(mAccount);
        n.setSessionType(SessionTypeEnum.P2P);
        n.setContent(content);
        NimCloud.deliver(NimCloud.notificationObservers, n);
    }

    // Invites the user into a new channel of which this account is a member.
    public InvitedEvent invite(String customInfo) {
        String channelId = String.valueOf(NimCloud.newId());
        Map<String, Long> members = new LinkedHashMap<>();
        members.put(mAccount, 0L);
        NimCloud.channels.put(channelId, members);
        InvitedEvent event = (InvitedEvent) event(SignallingEventType.INVITE, channelId, customInfo);
        NimCloud.deliver(NimCloud.onlineObservers, event);
        return event;
    }

    // An online event from this account; JOIN, LEAVE and CLOSE change the channel.
    public ChannelCommonEvent signal(SignallingEventType type, String channelId, String customInfo) {
        Map<String, Long> members = NimCloud.channels.get(channelId);
        if (type == SignallingEventType.CLOSE) NimCloud.channels.remove(channelId);
        else if (members != null && type == SignallingEventType.JOIN) members.put(mAccount, 0L);
        else if (members != null && type == SignallingEventType.LEAVE) members.remove(mAccount);
        ChannelCommonEvent event = event(type, channelId, customInfo);
        NimCloud.deliver(NimCloud.onlineObservers, event);
        return event;
    }

    // Builds an event from this account (an INVITE as InvitedEvent), e.g. for offline().
    public ChannelCommonEvent event(SignallingEventType type, String channelId, String customInfo) {
        ChannelBaseInfo info = new ChannelBaseInfo(channelId);
        if (type == SignallingEventType.INVITE) return new InvitedEvent(info, mAccount, NimCloud.newId() + "_id", customInfo);
        return new ChannelCommonEvent(info, mAccount, type, customInfo);
    }

    // Events kept while the user was offline, delivered as one batch.
    public static void offline(ChannelCommonEvent... events) {
        NimCloud.deliver(NimCloud.offlineObservers, new ArrayList<>(Arrays.asList(events)));
    }

    // Another client of the user's own account answered an invite on that channel.
    public static void otherClientAck(String channelId) {
        NimCloud.deliver(NimCloud.ackObservers, new InviteAckEvent(new ChannelBaseInfo(channelId),
                NimCloud.selfAccount(), SignallingEventType.ACCEPT, null));
    }

    // What the code sent this account: unanswered invites, signalling control infos, notification contents.
    public List<InviteParamBuilder> invites() {
        List<InviteParamBuilder> out = new ArrayList<>();
        for (InviteParamBuilder b : NimCloud.invites) if (mAccount.equals(b.getAccount())) out.add(b);
        return out;
    }

    public List<String> controls() {
        List<String> out = new ArrayList<>();
        for (String[] c : NimCloud.controls) if (mAccount.equals(c[1])) out.add(c[2]);
        return out;
    }

    public List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (CustomNotification n : NimCloud.notifications) if (mAccount.equals(n.getSessionId())) out.add(n.getContent());
        return out;
    }
}
