/*
 * The screen binds the order id, channel and request id, and inviter uuid before any call, because
 * the room name and signalling manager are built from them. A lazily built SignallingManager, the
 * in-room flag and the finished flag are shared by every path. Every exit (refuse, busy, cancel,
 * error or the hearer's cancel click) ends in finishCall, which reports onCancel once. Room and
 * signalling failures, and signalling stats, go to the OnMultiCallListener.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import android.content.Context;
import android.view.View;

import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.signalling.SignallingManager;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingVM;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiCallListener;
import com.galmenix.android.sdk.module.video.multi.listener.OnSignallingListener;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManagerLite;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Call set-up of a multi-party call: the AV room named by the order id plus the 'MultiVChat'
 * signalling invites. The caller joins the room and invites the doctor and the hearer; the invited
 * side accepts the hearer's invite and joins the same room.
 */
public class CallVM extends InComingVM implements OnSignallingListener {
    private OnMultiCallListener mCallListener;
    private SignallingManager mSignalling;
    private String mOrderId;
    private String mSignallingChannelId;
    private String mRequestId;
    private long mFromAccount;
    private long mDoctorUuid;
    /**
     * True from a successful join or resumeParam until finishCall. It decides whether the room
     * must be left and whether a refusal is still sent.
     */
    private boolean mInRoom = false;
    /**
     * Latches the first finishCall so later exits do nothing.
     */
    private boolean mFinished = false;

    /**
     * The invited user who already joined leaves before the doctor came.
     */
    public View.OnClickListener mHearerCancelClick = v -> finishCall();

    public CallVM(Context context, HHDoctorInfo doctor, boolean isSend) {
        super(context, doctor, isSend);
        if (doctor != null && doctor.login != null) mDoctorUuid = doctor.login.uuid;
    }

    public void setCallListener(OnMultiCallListener listener) {
        mCallListener = listener;
    }

    /**
     * Must come before call, onAccept or createSignalling: the room name comes from it, and the
     * manager binds it once at creation.
     */
    public void bindOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void bindChannelId(String signallingChannelId, String requestId) {
        mSignallingChannelId = signallingChannelId;
        mRequestId = requestId;
    }

    public void bindFromAccount(long uuid) {
        mFromAccount = uuid;
    }

    /**
     * After a recreation the room is already joined and the channel already exists.
     */
    public void resumeParam(String signallingChannelId, long roomChatId) {
        mSignallingChannelId = signallingChannelId;
        mInRoom = true;
        callSuccess();
        // The id is stored in the field first so a manager built here gets it. It is then bound
        // again with the real room chat id instead of the 0 used at creation.
        createSignalling().setChannel(signallingChannelId);
        createSignalling().bindOrderId(mOrderId, roomChatId);
    }

    public SignallingManager createSignalling() {
        if (mSignalling == null) {
            // Built once; the first build takes the channel id and order id present at that
            // moment, with chat id 0.
            mSignalling = new SignallingManager(this, null, "MultiVChat");
            mSignalling.setChannel(mSignallingChannelId);
            mSignalling.bindOrderId(mOrderId, 0);
        }
        return mSignalling;
    }

    /**
     * Caller side: joins the room, then invites the users over signalling and waits for the
     * doctor's start feedback.
     */
    public void call(List<Long> uuids) {
        // Starts the overtime watch before joining; finishCall stops it.
        watchOverTime();
        joinRoom(chatId -> {
            // Invites are sent only after a successful join and carry the room's chat id; a failed
            // join sends none.
            createSignalling().createChannel(mOrderId, chatId, uuids);
        });
    }

    @Override
    public void onAccept() {
        if (isFastClick()) return;
        HHChatSoundPlayer.instance(mContext).stop();
        // Accepts the invite before joining, using the inviter's uuid as text and the request id
        // bound by bindChannelId.
        createSignalling().acceptInvite(String.valueOf(mFromAccount), mRequestId);
        joinRoom(chatId -> callSuccess());
    }

    private interface OnJoined {
        void onJoined(long chatId);
    }

    private void joinRoom(OnJoined joined) {
        AVChatManagerLite.getInstance().joinRoom2(mOrderId, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                Logger.e("join room success");
                // The flag and chat data are set before the callbacks, so a finishCall triggered
                // from them leaves the room.
                mInRoom = true;
                setChatData(data);
                // The step-specific callback runs before onCallSuccess, so the caller's channel is
                // already requested when the listener hears of the join.
                joined.onJoined(data.getChatId());
                if (mCallListener != null) mCallListener.onCallSuccess(data.getChatId());
            }

            @Override
            public void onFailed(int code) {
                Logger.e("join room failed code --->" + code);
                if (mCallListener != null) mCallListener.onFail(code);
            }

            @Override
            public void onException(Throwable e) {
                Logger.e("join room exception --->" + e.getMessage());
                // An exception is reported as code -1, the same code OnSignallingListener uses for
                // exceptions.
                if (mCallListener != null) mCallListener.onFail(-1);
            }
        });
    }

    /**
     * Refuse, cancel and the timeout end the call: the caller withdraws its invites, the invited
     * side answers the hearer with a refusal.
     */
    @Override
    public void onRefuse() {
        // The invited side sends a refusal only while not in the room; once it has joined, leaving
        // the room in finishCall is the only step.
        if (isSend()) createSignalling().cancelAllInvites();
        else if (!mInRoom) sendRefuseCommand();
        finishCall();
    }

    public void sendRefuseCommand() {
        createSignalling().sendRefuse(mFromAccount, mOrderId);
    }

    public void doBusy() {
        if (isSend()) createSignalling().cancelAllInvites();
        finishCall();
    }

    public void doCancelCommand() {
        finishCall();
    }

    public void error(String msg) {
        Logger.e("multi call error:" + msg);
        sendLog2Server(msg);
        finishCall();
    }

    public void notifyDoctorCancel(long doctorUuid) {
        createSignalling().notifyCancel(doctorUuid);
    }

    public void removeCurrentDoctorState(long doctorUuid) {
        createSignalling().clearRequestId(String.valueOf(doctorUuid));
    }

    /**
     * The new doctor is invited into the same room and signalling channel.
     */
    public void transferCall(HHDoctorInfo newDoctor) {
        if (newDoctor == null || newDoctor.login == null) return;
        // The uuid is updated before the invite so later logs name the new doctor.
        mDoctorUuid = newDoctor.login.uuid;
        createSignalling().inviteUser(mDoctorUuid);
    }

    public void sendLog2Server(String event) {
        // Also makes this order the one Log.sendNimLog later reports under; the chat id field
        // carries the channel id as text.
        Log.sendLog(mContext, mOrderId, event, mDoctorUuid, String.valueOf(getChannelId()));
    }

    /**
     * Leaves the room (when joined) and then tells the screen; runs once.
     */
    private void finishCall() {
        if (mFinished) return;
        mFinished = true;
        stopWatchOverTime();
        stopVideoEngine();
        // Without a room there is nothing to leave, so the hang-up tone plays and onCancel is sent
        // at once.
        if (!mInRoom) {
            HHChatSoundPlayer.instance(mContext).playHangUp();
            notifyCancel();
            return;
        }
        // Cleared before leaving so a second path cannot leave again. onCancel waits for the leave
        // to finish, whatever its outcome.
        mInRoom = false;
        AVChatManagerLite.getInstance().leaveRoom2(mOrderId, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                notifyCancel();
            }

            @Override
            public void onFailed(int code) {
                notifyCancel();
            }

            @Override
            public void onException(Throwable exception) {
                notifyCancel();
            }
        });
    }

    private void notifyCancel() {
        if (mCallListener != null) mCallListener.onCancel();
    }

    @Override
    public void release() {
        super.release();
        stopWatchOverTime();
        // Only a manager that was built is released, and dropping the listener means late room
        // callbacks reach nobody.
        if (mSignalling != null) mSignalling.release();
        mCallListener = null;
    }

    @Override
    public void onSignallingFail(int code) {
        if (mCallListener != null) mCallListener.onFail(code);
    }

    @Override
    public void onSignallingStats(String name, long value) {
        if (mCallListener != null) mCallListener.onSessionStats(name);
    }
}
