/*
 * Runs a multi-party call between this user, a doctor and an invited listener (the hearer). It
 * builds a CallVM either from the launching Intent or from a saved Bundle, then reacts to room,
 * signalling and media events that its owner forwards to it. Room membership, recorded through
 * join and leave in RoomMembers, decides whether hanging up also cancels the hearer's invitation
 * and whether a doctor transfer is sent on again. Hang-up leaves the room by order id, and every
 * callback outcome ends with the hang-up sound and a chat-finished notice to the listener.
 * saveInstanceState writes state that the Bundle constructor reads back under the same keys.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.medicRecord.RecordHelper;
import com.galmenix.android.sdk.module.medicRecord.UploadList;
import com.galmenix.android.sdk.module.medicRecord.UploadListAct;
import com.galmenix.android.sdk.module.user.HHOverHearer;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatConfig;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.data.NetQualityReport;
import com.galmenix.android.sdk.module.video.avchat.viewModel.ChatVM;
import com.galmenix.android.sdk.module.video.avchat.widget.ChatView;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiCallListener;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiChatController;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiChatListener;
import com.galmenix.android.sdk.module.video.multi.widget.AudioView;
import com.galmenix.android.sdk.utils.HHActivityCompat;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatManagerLite;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiChatVM extends ChatVM implements OnMultiCallListener {
    /**
     * Signalling side of the call. It is created by either constructor when that constructor has
     * usable input, and it is dereferenced through getCallVM() across this class.
     */
    private CallVM mCallVM;
    private NetQualityReport mQualityReport;
    private OnMultiChatListener mListener;
    private RecordHelper mRecordHelper;
    private VideoRenderHolder mRenders;
    private HHOverHearer mHearerInfo;
    private AlertDialog mAudioError;
    /**
     * Holds the accounts now in the room and the accounts that have left; restoreState replaces it
     * as a whole.
     */
    private RoomMembers mRoomMembers = new RoomMembers();
    /**
     * Created lazily by getSaveState and pointed at whichever Bundle is being read or written at
     * the time.
     */
    private SaveInstanceState mSaveState;

    public MultiChatVM(Context context, Bundle savedInstanceState) {
        super(context);
        // A restore failure is logged rather than thrown, so the object is still built and keeps
        // the fields that were set before the failure.
        if (savedInstanceState != null) {
            try {
                restoreState(savedInstanceState);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        canSendPhotos = true;
        mQualityReport = new NetQualityReport(mContext);
    }

    public MultiChatVM(Context context, Intent intent) {
        super(context);
        if (intent != null) {
            mDoctorInfo = (HHDoctorInfo) intent.getSerializableExtra("DOCTOR");
            mOrderId = intent.getStringExtra("ORDER_ID");
            mHearerInfo = (HHOverHearer) intent.getSerializableExtra("OVER_HEARER");
            // SOURCE defaults to CALLING; only SENDING makes this side the caller (isSend).
            int from = intent.getIntExtra("SOURCE", HHAvChatConfig.Source.CALLING);
            boolean isSend = from == HHAvChatConfig.Source.SENDING;
            mCallVM = new CallVM(context, mDoctorInfo, isSend);
            mCallVM.setCallListener(this);
            mCallVM.bindOrderId(mOrderId);
            // On the receiving side the hearer sent the invitation, so the hearer's signalling
            // channel, request id and account are bound in order to answer it.
            if (!isSend && mHearerInfo != null) {
                mCallVM.bindChannelId(mHearerInfo.signallingChannelId, mHearerInfo.requestId);
                mCallVM.bindFromAccount(mHearerInfo.uuid);
            }
        }
        canSendPhotos = true;
        mQualityReport = new NetQualityReport(mContext);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Reads the keys that saveInstanceState writes; here SOURCE holds a boolean rather than
        // the int used by the Intent path.
        getSaveState().setBundle(savedInstanceState);
        mDoctorInfo = mSaveState.getDoctorInfo("DOCTOR");
        mOrderId = mSaveState.getString("ORDER_ID");
        mHearerInfo = (HHOverHearer) mSaveState.getSerializable("OVER_HEARER");
        boolean isSend = mSaveState.getBoolean("SOURCE");
        mCallVM = new CallVM(mContext, mDoctorInfo, isSend);
        mCallVM.setCallListener(this);
        mCallVM.bindOrderId(mOrderId);
        if (!isSend && mHearerInfo != null) {
            mCallVM.bindChannelId(mHearerInfo.signallingChannelId, mHearerInfo.requestId);
            mCallVM.bindFromAccount(mHearerInfo.uuid);
        }
        // The room info gives back the chat id and lets CallVM resume on the same signalling
        // channel and chat.
        SaveInstanceState.RoomInfo roomInfo = (SaveInstanceState.RoomInfo) mSaveState.getSerializable("CHAT_ROOM_INFO");
        setChatId(roomInfo.mRoomChatId);
        mCallVM.resumeParam(roomInfo.mSignallingChannelId, roomInfo.mRoomChatId);
        mRoomMembers = (RoomMembers) mSaveState.getSerializable("ROOM_MEMBERS");
    }

    public CallVM getCallVM() {
        return mCallVM;
    }

    public void initPhotos(Activity activity) {
        mRecordHelper = new RecordHelper(activity);
        // When the helper reports that photos are ready, they are uploaded under the current order
        // id.
        mRecordHelper.setCallback(() -> {
            sendPhotosToServer();
        });
        mRecordHelper.setOnWays(this::onOpenCamera);
        // The camera button opens the helper's choice sheet rather than starting the camera
        // directly.
        mStartCameraClick = (view) -> takeSheet(view);
    }

    private void takeSheet(View v) {
        mRecordHelper.doTakeSheet();
    }

    public boolean isInSendPhotos() {
        return isInPhotos;
    }

    private void updateDoctorUuid(String account) {
        try {
            // An account string must be a decimal uuid: "1024" sets the doctor uuid to 1024 and
            // fetches that doctor. A non-numeric account throws inside the try, is only logged,
            // and leaves the uuid unchanged.
            if (mDoctorInfo == null || mDoctorInfo.login == null) return;
            mDoctorInfo.login.uuid = Long.parseLong(account);
            fetchDoctorDetail();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void fetchDoctorDetail() {
        // The detail is looked up by the doctor uuid and the order id; on success, refreshDoctor
        // swaps in the loaded data.
        getDoctorDetail().simpleDetail(mDoctorInfo.login.uuid, mOrderId, (success, msg) -> {
            onDoctorDetail(success, msg);
        });
    }

    private void onDoctorDetail(boolean success, String msg) {
        if (success) {
            refreshDoctor();
        }
    }

    private void refreshDoctor() {
        try {
            // Keeps the previous doctor info when nothing was loaded, so the listener is not told
            // of an update.
            if (getDoctorDetail().mData != null) {
                mDoctorInfo = getDoctorDetail().mData;
                if (mListener != null) {
                    mListener.onDoctorUpdate();
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Builds the invite list for call(): the doctor uuid when known, then the hearer uuid.
     */
    private List<Long> getRoomUserIds() {
        List<Long> users = new ArrayList<Long>();
        if (mDoctorInfo != null && mDoctorInfo.login != null) {
            users.add(mDoctorInfo.login.uuid);
        }
        users.add(mHearerInfo.uuid);
        return users;
    }

    public void initRenderManager(ChatView chatView, LinearLayout localRender) {
        // The render holder is keyed by this user's own account so it can tell the local video
        // from the remote video.
        mRenders = new VideoRenderHolder(mContext, mSelfAccount);
        mRenders.bindViews(chatView)
                .setLocalContainer(localRender);
    }

    @Override
    public String getDoctorAccount() {
        // Gives the doctor uuid as a decimal string, or an empty string when no doctor login is
        // known.
        if (mDoctorInfo != null && mDoctorInfo.login != null) {
            return String.valueOf(mDoctorInfo.login.uuid);
        }
        return "";
    }

    public String getHearerName() {
        if (mHearerInfo != null) return mHearerInfo.name;
        return "";
    }

    public String getHearerPhoto() {
        if (mHearerInfo != null) return mHearerInfo.photourl;
        return null;
    }

    /**
     * Used when the doctor leaves before the hearer ever joined. It notifies the hearer (on the
     * caller side) and then runs the normal hang-up.
     */
    private void cancelAndHangup() {
        sendHearerCancel();
        onHangupClick();
    }

    @Override
    public void onHangupClick() {
        try {
            // Cancels the hearer's pending invitation before leaving, but only if the hearer never
            // joined.
            cancelHearerIfAbsent();
            showProgress();
            // Video is stopped only in video mode; in audio mode there is no video to stop.
            if (!isAudio.get()) {
                stopVideo();
            }
            // All three callback outcomes end in finishHangup, so the screen closes even when
            // leaving the room fails.
            AVChatManagerLite.getInstance().leaveRoom2(mOrderId, new AVChatCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    finishHangup();
                }

                @Override
                public void onFailed(int code) {
                    finishHangup();
                }

                @Override
                public void onException(Throwable exception) {
                    finishHangup();
                }
            });
            // RTC is disabled right after the leave request, without waiting for its callback.
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public long getHearerUserUUID() {
        if (mHearerInfo != null) return mHearerInfo.uuid;
        return 0;
    }

    @Override
    public void changeRender() {
        // Swaps which of the two views shows this user and which shows the doctor.
        mRenders.switchRenders(mSelfAccount, getDoctorAccount());
    }

    @Override
    public void initSurface(View v) {
        v.setOnTouchListener(mTouch);
    }

    @Override
    public void resumeRemoteRender() {
        // Skipped in audio mode. Both SDK renders are first set to null targets, and then the
        // holder starts the local and doctor renders again.
        if (!isAudio.get()) {
            String account = getDoctorAccount();
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
            AVChatManager.getInstance().setupRemoteVideoRender(account, null, false, 0);
            mRenders.startLocalRender();
            mRenders.startRemoteRender(account);
        }
    }

    ///========transfer start===========
    public void doTransfer(OnMultiChatController.ControlCommand cmd) {
        // Starts the transfer to the new doctor. The caller also confirms the command on the
        // signalling channel, using the order, channel and sender ids carried in the command.
        startTransfer(cmd.doctorUuid);
        if (getCallVM().isSend()) {
            getCallVM().createSignalling().sendTransferConfirm(cmd.orderId, cmd.channelId, cmd.fromAccountId);
        }
    }

    private void startTransfer(long userId) {
        try {
            // Without a delay task no transfer is scheduled, and isTransfer and the target uuid
            // stay unchanged.
            if (mTransDelayTask == null) return;
            isTransfer = true;
            mTransferUUID = userId;
            // The transfer order id is cleared and the target uuid recorded before the inherited
            // transfer task starts.
            mTransOrderId = "";
            startTransferTask();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 1.remove old doctor
     * 2.change doctor info
     * 3.update ui
     * 4.dispatcher transfer command if i am caller
     * 5.send transfer command if I am invited by hearer and hearer has left
     */
    @Override
    protected void doTransferNetResult() {
        // The old doctor's state is removed by the old uuid before mDoctorInfo is overwritten with
        // the new doctor.
        if (mDoctorInfo != null && mDoctorInfo.login != null) {
            getCallVM().removeCurrentDoctorState(mDoctorInfo.login.uuid);
        }
        mRenders.showNotification();
        mDoctorInfo = getDoctorDetail().mData;
        getCallVM().updateDoctor(mDoctorInfo);
        if (mListener != null) mListener.onTransfer();
        // The caller sends the call on to the new doctor. A receiver does so only when the hearer
        // has already left, so someone still hands the call over.
        if (getCallVM().isSend()) {
            getCallVM().transferCall(mDoctorInfo);
        } else if (isHearerLeft()) {
            Logger.e(" now transfer by invited user");
            getCallVM().transferCall(mDoctorInfo);
        }
    }
    ///=========transfer end============

    @Override
    protected void onHangUp() {
        // A hang-up reported to the base class is handled by preparing a transfer.
        prepareTransfer();
    }

    @Override
    public void onCallSuccess(long chatId) {
        // Stores the chat id. On the receiving side, a successful call means the hearer has
        // joined.
        setChatId(chatId);
        if (mListener != null && getCallVM().isSend() == false) {
            mListener.onHearerJoined();
        }
    }

    private void notifyChatFinish() {
        if (mListener != null) mListener.onChatFinish();
    }

    public void showLocalRender() {
        if (mRenders != null) {
            mRenders.startLocalRender();
        } else {
            Logger.e("renders is null");
        }
    }

    public boolean showDoctor(final String account) {
        // Returns true when the account counts as the doctor. On the receiving side any account
        // other than the hearer is taken as the doctor: with hearer 7, account "9" is shown
        // remotely and sets the doctor uuid to 9. On the calling side only the known doctor
        // matches.
        if (isDoctor(account)) {
            if (mRenders != null) mRenders.startRemoteRender(account);
            return true;
        } else if (getCallVM().isSend() == false && isHearerAccount(account) == false) {   //accept
            if (mRenders != null) mRenders.startRemoteRender(account);
            updateDoctorUuid(account);
            return true;
        }
        return false;
    }

    public void switch2Audio(String account) {
        Logger.e("do switch2Audio ----->account=" + account);
        // A switch to audio is acted on only when the doctor asks for it, not another member.
        if (isDoctor(account)) {
            switch2Audio();
        }
    }

    @Override
    public void switch2Video(String account) {
        Logger.e("switch2Video ---->account=" + account);
        if (isDoctor(account)) {
            // Leaves audio mode by clearing the camera and audio flags, applying the video
            // settings and showing the previews again.
            showCamera.set(false);
            isAudio.set(false);
            configVideoSetting();
            mRenders.showPreviews();
        }
    }

    public void audioError() {
        sendLog("audio_recorder_open_error");
        showAudioError();
    }

    private void showAudioError() {
        try {
            // Any earlier dialog is dismissed first, so mAudioError holds at most one.
            dismissAudioError();
            mAudioError = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.hh_audio_record_error)
                    .setPositiveButton("知道了", (dialogInterface, i) -> {
                        onAudioErrorConfirm(dialogInterface, i);
                    }).setCancelable(false)
                    .show();
        } catch (Exception e) {
            Logger.e(e.getMessage());
            // If the dialog cannot be shown, a caller still refuses the call, as confirming the
            // dialog would.
            if (getCallVM().isSend()) {
                getCallVM().onRefuse();
            }
        }
    }

    private void onAudioErrorConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Confirming closes the dialog and, on the caller side only, refuses the call.
        if (getCallVM().isSend()) {
            getCallVM().onRefuse();
        }
    }

    private void dismissAudioError() {
        try {
            // When the context's activity is dead nothing is dismissed and mAudioError keeps its
            // reference.
            if (HHActivityCompat.isDead(mContext)) return;
            if (mAudioError != null) {
                mAudioError.dismiss();
                mAudioError = null;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onFail(int code) {
        // Codes 404 and 408 get fixed texts. Any other code is shown with its number, so 500 gives
        // the generic text ending in code=500. The same text goes to the tip and to CallVM's
        // error.
        String codeStr = "呼叫异常：code=" + code;
        switch (code) {
            case 404:
                codeStr = "呼叫已取消";
                break;
            case 408:
                codeStr = "操作超时";
                break;
        }
        errorTips(codeStr);
        getCallVM().error(codeStr);
    }

    public void join(String uuid) {
        mRoomMembers.join(uuid);
    }

    public void leave(String uuid) {
        mRoomMembers.leave(uuid);
    }

    public void joinError(int code) {
        sendLog("bad_network");
        String codeStr = "加入房间错误：code =" + code;
        getCallVM().error(codeStr);
    }

    public void onDisconnectServer(int code) {
        String codeStr = "云信失去连接code =" + code;
        // The user sees a shorter text than the one passed to CallVM's error.
        errorTips("掉线了：code=" + code);
        getCallVM().error(codeStr);
    }

    public void doPermissionFail() {
        sendLog("auth_exception");
        errorTips(R.string.hp_call_permission_tips);
        // Ends the chat without leaving the room: it plays the hang-up sound and tells the
        // listener the chat finished.
        playHangUpAndClose();
    }

    public void mobilePhone() {
        stopVideo();
        sendLog("phone_call");
        errorTips(R.string.hp_local_phone_call);
        getCallVM().error("本地来电话");
        // An incoming phone call ends the session. A caller cancels the doctor if the doctor has
        // not entered the room, and cancels the hearer if the hearer never joined; a receiver
        // sends a refusal.
        if (getCallVM().isSend()) {
            if (!doctorIsInRoom()) {
                sendDoctorCancel();
            }
            cancelHearerIfAbsent();
        } else { //receiver
            getCallVM().sendRefuseCommand();
        }
        releaseTaskWhenFinish();
    }

    private void sendLog(String what) {
        // The doctor id stays 0 and the chat id null when no doctor login is known; the chat id is
        // reported only together with a doctor.
        long doctorId = 0;
        String chatId = null;
        if (mDoctorInfo != null && mDoctorInfo.login != null) {
            doctorId = mDoctorInfo.login.uuid;
            chatId = String.valueOf(getChatId());
        }
        Log.sendLog(mContext, mOrderId, what, doctorId, chatId);
    }

    @Override
    public void onSessionStats(String name) {
        sendLog(name);
    }

    public void onNetworkQuality(String account, int quality, AVChatNetworkStats statist) {
        // Only this user's own network quality is reported for the order.
        if (isSelf(account)) {
            mQualityReport.report(mOrderId, quality, statist);
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results on so that camera and gallery results reach the photo helper.
        if (mRecordHelper != null) mRecordHelper.onPhotos(requestCode, resultCode, data);
    }

    public boolean isDoctor(String account) {
        // Compares the account string with the doctor uuid in decimal form, and is false while the
        // doctor is unknown.
        return mDoctorInfo != null && mDoctorInfo.login != null &&
                TextUtils.equals(account, String.valueOf(mDoctorInfo.login.uuid));
    }

    private boolean isHearerAccount(String account) {
        if (mHearerInfo == null) return false;
        return TextUtils.equals(account, String.valueOf(mHearerInfo.uuid));
    }

    public boolean sameChat(String orderId) {
        return TextUtils.equals(orderId, mOrderId);
    }

    public boolean sameSignallingChannelId(String channelId) {
        // Compares the channel id with the one held by CallVM's signalling.
        return TextUtils.equals(channelId, getCallVM().createSignalling().getChannel());
    }

    @Override
    protected void audioUI() {
        // When showCamera is already set, cameraOk handles it. Otherwise the UI enters audio mode:
        // a tip, the audio flag, visible controls, hidden previews and the speaker turned on.
        if (showCamera.get()) {
            cameraOk();
        } else {
            successTips(mContext.getString(R.string.hh_av_switch_audio_model));
            isAudio.set(true);
            hideControl.set(false);
            showCamera.set(true);
            mRenders.hidePreviews();
            AVChatManager.getInstance().setSpeaker(true);
        }
    }

    public void dismissCover() {
        if (mRenders != null) {
            mRenders.hideNotification();
        }
    }

    public AudioView.Level getSelfVolume(Map<String, Integer> map) {
        // A missing map or a missing entry gives MIN; a found volume is mapped to a level by
        // AudioLevels.
        if (map == null) return AudioView.Level.MIN;
        Integer volume = map.get(getSelfAccount());
        if (volume != null) {
            return AudioLevels.levelFromVolume(volume);
        }
        return AudioView.Level.MIN;
    }

    public AudioView.Level getHearerVolume(Map<String, Integer> map) {
        // Volumes are keyed by account string, so the hearer is looked up by the decimal uuid.
        if (mHearerInfo == null || map == null) return AudioView.Level.MIN;
        Integer volume = map.get(String.valueOf(mHearerInfo.uuid));
        if (volume != null) {
            return AudioLevels.levelFromVolume(volume);
        }
        return AudioView.Level.MIN;
    }

    public MRecordInfo getPhotoVM() {
        return mRecordHelper.getMRecords();
    }

    public void busy() {
        errorTips(R.string.hh_av_calling_busy);
        mCallVM.doBusy();
    }

    public void call() {
        // Invites the doctor (when known) and the hearer into the room.
        mCallVM.call(getRoomUserIds());
    }

    public void cancelCommand() {
        showCancelTips();
        mCallVM.doCancelCommand();
    }

    public void cancelWatchTime() {
        getCallVM().stopWatchOverTime();
    }

    @Override
    public void release() {
        // The base class is released first, then CallVM; the listener is dropped so later
        // callbacks no longer reach the UI.
        super.release();
        getCallVM().release();
        mListener = null;
        if (mRecordHelper != null) mRecordHelper.release();
    }

    private void showCancelTips() {
        String cancel = mContext.getString(R.string.hh_multi_cancel_tips, getHearerName());
        errorTips(cancel);
    }

    @Override
    public void onCancel() {
        notifyChatFinish();
    }

    public void doctorLeave() {
        // Ignored during a transfer, where the old doctor is expected to leave. If the hearer ever
        // joined, the call just hangs up; otherwise the hearer's invitation is cancelled as well.
        if (isTransfer) return;
        successTips(mContext.getString(R.string.hh_av_broke));
        if (hasHearerJoined()) {
            onHangupClick();
        } else {
            cancelAndHangup();
        }
    }

    private boolean hasHearerJoined() {
        // A hearer who joined and then left still counts as having joined.
        return isHearerInRoom() || isHearerLeft();
    }

    private boolean isHearerInRoom() {
        return mHearerInfo != null && mRoomMembers.find(String.valueOf(mHearerInfo.uuid));
    }

    private boolean isHearerLeft() {
        return mHearerInfo != null && mRoomMembers.isLeaved(String.valueOf(mHearerInfo.uuid));
    }

    public boolean doctorIsInRoom() {
        return mDoctorInfo != null && mDoctorInfo.login != null
                && mRoomMembers.find(String.valueOf(mDoctorInfo.login.uuid));
    }

    public void userLeave() {
        // When the other user leaves, a caller cancels the doctor's invitation, while a receiver
        // cancels the call command.
        if (getCallVM().isSend()) {
            showCancelTips();
            sendDoctorCancel();
        } else {
            cancelCommand();
        }
    }

    public void otherClient() {
        errorTips(R.string.hh_av_other_platform);
        getCallVM().doCancelCommand();
    }

    private void sendPhotosToServer() {
        sendPhotos(mOrderId, mRecordHelper.getMRecords());
    }

    public void forPhotosAct() {
        Intent intent = new Intent(mContext, UploadListAct.class);
        // The helper's current photos are passed to the upload list screen as an Intent extra.
        intent.putExtra("images", new UploadList(mRecordHelper.getMRecords().getPhotos()));
        mContext.startActivity(intent);
    }

    public void setListener(OnMultiChatListener listener) {
        this.mListener = listener;
    }

    private void sendDoctorCancel() {
        Logger.e("notifyDoctorCancel");
        // Nothing is sent while no doctor login is known.
        if (mDoctorInfo != null && mDoctorInfo.login != null) {
            getCallVM().notifyDoctorCancel(mDoctorInfo.login.uuid);
        }
    }

    private void sendHearerCancel() {
        // Only the caller, who sent the hearer's invitation, cancels it.
        if (getCallVM().isSend() && mHearerInfo != null) {
            getCallVM().createSignalling().notifyCancel(mHearerInfo.uuid);
        }
    }

    private void cancelHearerIfAbsent() {
        if (!hasHearerJoined()) {
            sendHearerCancel();
        }
    }

    private void finishHangup() {
        try {
            getCallVM().sendLog2Server("video_hangup");
            dismissProgrss();
            playHangUpAndClose();
            Log.sendNimLog();
        } catch (Exception e) {
            // On any error the chat is still closed through onCancel, which tells the listener.
            Logger.e(e.getMessage());
            onCancel();
        }
    }

    private void playHangUpAndClose() {
        HHChatSoundPlayer.instance(mContext).playHangUp();
        notifyChatFinish();
    }

    private SaveInstanceState getSaveState() {
        if (mSaveState == null) {
            mSaveState = new SaveInstanceState();
        }
        return mSaveState;
    }

    public void saveInstanceState(Bundle savedInstanceState) {
        // A null Bundle leaves nothing to write, so the call returns at once.
        if (savedInstanceState == null) return;
        try {
            getSaveState().setBundle(savedInstanceState);
            mSaveState.putSerializable("DOCTOR", mDoctorInfo);
            mSaveState.putSerializable("OVER_HEARER", mHearerInfo);
            mSaveState.putSerializable("ROOM_MEMBERS", mRoomMembers);
            // Stores the current signalling channel and chat id as one RoomInfo. Null values such
            // as an unknown doctor are skipped by putSerializable, so those keys stay unset.
            mSaveState.putSerializable("CHAT_ROOM_INFO",
                    SaveInstanceState.RoomInfo.create(getCallVM().createSignalling().getChannel(), getChatId()));
            mSaveState.putString("ORDER_ID", mOrderId);
            // isSend() is stored under SOURCE, and restoreState reads it back as isSend.
            mSaveState.putBoolean("SOURCE", getCallVM().isSend());
            mSaveState.putBoolean("CHAT_STATE", true);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
}
