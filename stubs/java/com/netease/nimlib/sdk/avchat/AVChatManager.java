// Stand-in for NetEase NIM AV chat's AVChatManager: the one-to-one call engine over stubs.nim.NimCloud
// (current chat id, observers, engine flags, renderer bindings); no camera, microphone or media.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

import stubs.nim.NimCloud;

/**
 * Each engine switch here only sets a field of the shared NimCloud state, and both render setups
 * drop their mirror and scaling arguments, unlike the SDK, which applies them to the views.
 */
public class AVChatManager {
    private static final AVChatManager sInstance = new AVChatManager();

    public static AVChatManager getInstance() {
        return sInstance;
    }

    public long getCurrentChatId() {
        return NimCloud.currentChatId;
    }

    // The call is placed at once (a new chat id) and its callback answers; the peer answers later.
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        Object failure = NimCloud.failure("call2");
        AVChatData data = new AVChatData(NimCloud.newId(), account, option == null ? null : option.extendMessage);
        if (failure == null || failure == NimCloud.HELD) {
            NimCloud.calls.add(data);
            NimCloud.currentChatId = data.getChatId();
            NimCloud.chatPeer = account;
        }
        NimCloud.answer(callback, failure, data);
    }

    // Answers an incoming call still offered by its caller; any other chat id fails with 404.
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        Object failure = NimCloud.failure("accept2");
        AVChatData data = NimCloud.incoming.get(chatId);
        if (failure == null && data == null) failure = NimCloud.NOT_FOUND;
        if (failure == null) {
            NimCloud.incoming.remove(chatId);
            NimCloud.currentChatId = chatId;
            NimCloud.chatPeer = data.getAccount();
        }
        NimCloud.answer(callback, failure, null);
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        NimCloud.hungUp.add(chatId);
        NimCloud.incoming.remove(chatId);
        if (chatId == NimCloud.currentChatId) {
            NimCloud.currentChatId = 0;
            NimCloud.chatPeer = null;
        }
        NimCloud.answer(callback, NimCloud.failure("hangUp2"), null);
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        NimCloud.sentCommands.add(new AVChatControlEvent(chatId, NimCloud.selfAccount(), command));
        NimCloud.answer(callback, NimCloud.failure("sendControlCommand"), null);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        NimCloud.register(NimCloud.incomingObservers, observer, register);
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        NimCloud.register(NimCloud.stateObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        NimCloud.register(NimCloud.controlObservers, observer, register);
    }

    public void enableRtc() {
        NimCloud.rtc = true;
    }

    public void disableRtc() {
        NimCloud.rtc = false;
    }

    public void enableVideo() {
        NimCloud.video = true;
    }

    public void disableVideo() {
        NimCloud.video = false;
    }

    public void startVideoPreview() {
        NimCloud.preview = true;
    }

    public void stopVideoPreview() {
        NimCloud.preview = false;
    }

    public void setVideoQualityStrategy(int strategy) {
        NimCloud.videoQualityStrategy = strategy;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        NimCloud.capturer = capturer;
    }

    public void setParameters(AVChatParameters parameters) {
        NimCloud.parameters.putAll(parameters.mValues);
    }

    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        NimCloud.parameters.put(key.mName, value);
    }

    // A null render unbinds.
    public void setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        NimCloud.localRender = render;
    }

    public void setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) NimCloud.remoteRenders.remove(account);
        else NimCloud.remoteRenders.put(account, render);
    }

    public void setSpeaker(boolean on) {
        NimCloud.speaker = on;
    }
}
