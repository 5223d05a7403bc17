// Stand-in for NetEase NIM AV chat's AVChatManagerLite: multi-party rooms, named by the caller (the order id).
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import stubs.nim.NimCloud;

public class AVChatManagerLite {
    private static final AVChatManagerLite sInstance = new AVChatManagerLite();

    public static AVChatManagerLite getInstance() {
        return sInstance;
    }

    // For the room join of CallVM: a new chat id for the room, then onJoinedChannel(200).
    public void joinRoom2(String roomName, AVChatType type, AVChatCallback<AVChatData> callback) {
        // Answers before returning, unlike the SDK, whose callback arrives after the server
        // replies.
        Object failure = NimCloud.failure("joinRoom2");
        AVChatData data = new AVChatData(NimCloud.newId(), NimCloud.selfAccount(), roomName);
        if (failure == null) {
            NimCloud.currentChatId = data.getChatId();
            NimCloud.roomName = roomName;
            NimCloud.chatPeer = null;
        }
        NimCloud.answer(callback, failure, data);
        if (failure == null) NimCloud.deliverState(o -> o.onJoinedChannel(200, null, null, 0));
    }

    public void leaveRoom2(String roomName, AVChatCallback<Void> callback) {
        Object failure = NimCloud.failure("leaveRoom2");
        if (failure == null && (roomName == null || !roomName.equals(NimCloud.roomName))) failure = NimCloud.NOT_FOUND;
        if (failure == null) {
            NimCloud.currentChatId = 0;
            NimCloud.roomName = null;
            NimCloud.deliverState(AVChatStateObserver::onLeaveChannel);
        }
        NimCloud.answer(callback, failure, null);
    }
}
