// Stand-in for NetEase NIM AV chat's AVChatStateObserver: engine callbacks, all no-op by default.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.util.Map;
import java.util.Set;

/**
 * The default bodies let an implementer override only the callbacks it needs, unlike the SDK's
 * interface, whose methods carry no bodies and must all be implemented.
 */
public interface AVChatStateObserver {
    default void onUserJoined(String account) {}

    default void onUserLeave(String account, int event) {}

    default void onDisconnectServer(int code) {}

    default void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {}

    default void onLeaveChannel() {}

    default void onDeviceEvent(int code, String desc) {}

    default void onFirstVideoFrameRendered(String account) {}

    default void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {}

    default void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {}

    default void onCallEstablished() {}

    default void onConnectionTypeChanged(int netType) {}

    default void onAudioDeviceChanged(int device, Set<Integer> set, boolean shouldSelect) {}

    default void onFirstVideoFrameAvailable(String account) {}

    default void onVideoFrameResolutionChanged(String account, int width, int height, int rotate) {}

    default void onLiveEvent(int event) {}

    default void onAudioMixingProgressUpdated(long cur, long total) {}

    default void onAudioEffectPreload(int id, int code) {}

    default void onAudioEffectPlayEvent(int id, int code) {}

    default void onSessionStats(AVChatSessionStats stats) {}

    default void onSubscribeVideoResult(String account, int type, int code) {}

    default void onSubscribeAudioResult(int code) {}

    default void onUnsubscribeAudioResult(int code) {}

    default void onUnsubscribeVideoResult(String account, int type, int code) {}

    default void onRemoteUnpublishVideo(String account) {}

    default void onRemotePublishVideo(String account, int[] types) {}

    default void onPublishVideoResult(int code) {}

    default void onUnpublishVideoResult(int code) {}

    default void onAudioMixingEvent(int event) {}

    default void onLowStorageSpaceWarning(long available) {}

    default void onVideoFpsReported(String account, int fps) {}

    default void onAVRecordingCompletion(String account, String file) {}

    default void onAVRecordingStart(String account, String file) {}

    default void onTakeSnapshotResult(String account, boolean success, String file) {}

    default void onProtocolIncompatible(int status) {}

    default void onAudioRecordingStart(String file) {}

    default void onAudioRecordingCompletion(String file) {}

    default boolean onAudioFrameFilter(AVChatAudioFrame frame) {
        return false;
    }

    default boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
        return false;
    }

    default boolean onVideoFrameFilter(VideoFrame input, VideoFrame[] outputs, VideoFilterParameter filter) {
        return false;
    }
}
