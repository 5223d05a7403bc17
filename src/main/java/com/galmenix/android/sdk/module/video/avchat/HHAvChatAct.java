/*
 * Runs one video call in two phases: InComingVM with InComingView handles calling, ringing and the
 * queue, and ChatVM with ChatView handles the connected call. initData reads the intent and binds
 * both view models; once camera and microphone are granted, doInit answers, dials or joins the
 * queue. Call state, control events, custom notifications, local phone calls and host hang-ups
 * reach the screen through observers registered in initView. acceptUI switches to the call screen
 * once, callUI switches back after a transfer or a new queue place, finish cleans up once, and
 * onDestroy removes the observers.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.permission.PermissionUtils;
import com.galmenix.android.sdk.module.video.avchat.data.HangUpCheck;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.data.NetQualityReport;
import com.galmenix.android.sdk.module.video.avchat.receiver.PhoneCallStateObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.ControllerObserver;
import com.galmenix.android.sdk.module.video.avchat.viewModel.CancelType;
import com.galmenix.android.sdk.module.video.avchat.viewModel.ChatVM;
import com.galmenix.android.sdk.module.video.avchat.viewModel.HHCommentEndListener;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingListener;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingVM;
import com.galmenix.android.sdk.module.video.avchat.viewModel.OnTransferCallback;
import com.galmenix.android.sdk.module.video.avchat.widget.ChatView;
import com.galmenix.android.sdk.module.video.avchat.widget.InComingView;
import com.galmenix.android.sdk.module.video.avchat.widget.NotifyEvaluation;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

/**
 * One-to-one video call with a doctor: the calling / ringing / line-up screen (InComingView) and
 * then the in-call screen (ChatView). SOURCE 1 is an incoming call, SOURCE 2 an outgoing one; an
 * outgoing call without DOCTOR waits in the queue until a custom notification names the doctor.
 */
public class HHAvChatAct extends HHActivity implements AVChatStateObserver, InComingListener,
        OnTransferCallback, HHCommentEndListener {
    private InComingView incomingView;
    private ChatView chatView;
    private InComingVM inComingVM;
    private ChatVM chatVM;
    private NetQualityReport mQualityReport;
    private HHDoctorInfo mDoctor;
    private String mOrderId;
    private AVChatData mChatData;
    /**
     * True for an outgoing call; decides whether a cancel or an exception also cancels the order.
     */
    private boolean isSend;
    /**
     * Set by acceptUI and cleared by callUI; hangUp and the decline control read it to choose
     * between ending the call and cancelling the ring.
     */
    private boolean isAccepted = false;
    /**
     * Lets the cleanup in finish run only once even when finish is called again.
     */
    private boolean mFinished = false;

    /**
     * The observers are kept in fields so that the same instances are passed when registering and
     * when unregistering.
     */
    private final Observer<Integer> autoHangUpObserver = state -> onLocalPhone();
    private final Observer<AVChatControlEvent> controlObserver = event -> handleCallControl(event);
    private final Observer<CustomNotification> notificationObserver = n -> onNotification(n);
    private final com.galmenix.android.sdk.module.video.avchat.sound.Observer hostHangUp = data -> hangUp();

    @Override
    protected int bindContentLayout() {
        return R.layout.hh_av_chat_act_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unlockCall in finish and in onDestroy.
        AvChatObserver.getInstance().lockCall();
    }

    @Override
    protected void initView() {
        keepScreenOn();
        HHStatusBarHelper.translucent(this);
        incomingView = findViewById(R.id.incoming_view);
        chatView = findViewById(R.id.chat);
        // Registered here and removed only in onDestroy.
        registerObservers(true);
    }

    @Override
    protected void initData() {
        super.initData();
        mOrderId = getIntent().getStringExtra("ORDER_ID");
        mDoctor = (HHDoctorInfo) getIntent().getSerializableExtra("DOCTOR");
        mChatData = (AVChatData) getIntent().getSerializableExtra("CHAT_DATA");
        // A missing SOURCE extra defaults to CALLING, so the screen is then treated as an incoming
        // call.
        isSend = getIntent().getIntExtra("SOURCE", HHAvChatConfig.Source.CALLING) == HHAvChatConfig.Source.SENDING;
        mQualityReport = new NetQualityReport(this);

        chatVM = new ChatVM(this);
        chatVM.bindCall(mDoctor, mOrderId, this);
        chatVM.setOnChatEnd(this::onChatEnd);
        chatView.bindData(chatVM);
        chatVM.bindSmallView(findViewById(R.id.small_size_preview_layout),
                findViewById(R.id.small_size_preview));

        inComingVM = new InComingVM(this, mDoctor, isSend);
        inComingVM.setListener(this);
        incomingView.bindData(inComingVM);
        // Only an incoming call with call data sets the chat id now; an outgoing call gets its
        // chat id later in onCallSuccess.
        if (!isSend && mChatData != null) {
            inComingVM.setChatData(mChatData);
            chatVM.setChatId(mChatData.getChatId());
        }

        // Nothing starts until both permissions are granted; otherwise the dialog leads to the
        // system request and onRequestPermissionsResult.
        if (PermissionUtils.havePermission(this)) doInit();
        else showPermissionDialog();
    }

    private void doInit() {
        if (!isSend) {
            // An incoming call is answered at once only when the intent has accept set to true;
            // otherwise it waits for the user.
            if (getIntent().getBooleanExtra("accept", false)) inComingVM.onAccept();
        } else if (mDoctor != null && mDoctor.login != null) {
            chatVM.setVideoCapturer(AvChatSetting.setting(true));
            // An outgoing call with a known doctor login dials that uuid; without a doctor or
            // login, the call goes to the queue.
            inComingVM.call(mDoctor.login.uuid, mOrderId);
        } else {
            AvChatNotification.onLineUp();
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so its button leads on to the system permission request.
        new AlertDialog.Builder(this)
                .setMessage(R.string.hh_permission_tips)
                .setPositiveButton(getString(R.string.hh_permission_alert_setting), this::onPermissionDialogClick)
                .setCancelable(false)
                .show();
    }

    private void onPermissionDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionUtils.askForPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant arrays are ignored and permissions are checked again; a
        // refusal is logged and cancels the ring.
        if (PermissionUtils.havePermission(this)) doInit();
        else {
            Log.sendLog(this, mOrderId, "auth_exception", 0, null);
            errorTips(getString(R.string.hp_call_permission_tips));
            inComingVM.onCancel();
        }
    }

    private void registerObservers(boolean register) {
        AVChatManager.getInstance().observeAVChatState(this, register);
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpObserver, register);
        // clear removes every ControllerObserver listener, not only hostHangUp.
        if (register) ControllerObserver.getInstance().register(hostHangUp);
        else ControllerObserver.getInstance().clear();
    }

    private void onNotification(CustomNotification notification) {
        if (inComingVM == null || chatVM == null) return;
        // The ring view model gets each notification first; the call view model sees it only when
        // receiveNotification returns false.
        if (!inComingVM.receiveNotification(notification)) chatVM.receiveNotification(notification);
    }

    /** The hang-up of the host (HHDoctor.hangUp) or of a local phone call. */
    private void hangUp() {
        // After acceptance this ends the call through the hang-up button path; before it, the ring
        // or queue is cancelled.
        if (isAccepted) chatVM.onHangupClick();
        else if (inComingVM != null) inComingVM.onCancel();
    }

    private void onLocalPhone() {
        if (inComingVM == null) return;
        Log.sendLog(this, mOrderId, "phone_call", 0, String.valueOf(chatVM.getChatId()));
        inComingVM.setLogStatus("phone_call");
        errorTips(getString(R.string.hp_local_phone_call));
        // After the tip, the call or ring ends the same way as a host hang-up.
        hangUp();
    }

    private void handleCallControl(AVChatControlEvent event) {
        // Control events for any other chat id are ignored.
        if (AVChatManager.getInstance().getCurrentChatId() != event.getChatId()) return;
        switch (event.getControlCommand()) {
            // Commands 5 and 6 call switch2Video with the sender's account; 8 calls switch2Audio.
            case 5:
            case 6:
                chatVM.switch2Video(event.getAccount());
                break;
            case 8:
                chatVM.switch2Audio();
                break;
            case 9:
                // the doctor declined the call
                if (isAccepted) break;
                // Only the ring is hung up; onFail then shows the message for code 9 and finishes.
                inComingVM.onlyHangUp();
                onFail(9);
                break;
        }
    }

    private void acceptUI() {
        // Reached from onAccept, onCallEstablished and onUserJoined; the guard lets only the first
        // of these switch the screens and connect.
        if (isAccepted) return;
        isAccepted = true;
        // Only an outgoing call reports the doctor's acceptance.
        if (isSend) AvChatNotification.onDoctorAgree();
        incomingView.setVisibility(View.GONE);
        incomingView.stop();
        chatView.setVisibility(View.VISIBLE);
        chatVM.connect();
    }

    private void callUI() {
        // Clearing the flag lets acceptUI run again for the next doctor.
        isAccepted = false;
        incomingView.update();
        incomingView.setVisibility(View.VISIBLE);
        chatView.setVisibility(View.GONE);
        chatView.resumeConnect();
        chatView.resetHangup();
        chatView.setDoctorInfo(chatVM);
    }

    private void onChatEnd() {
        String doctorId = mDoctor == null ? null : mDoctor.doctorid;
        // The evaluation opens only when the setting is on, a question exists and notify returns
        // non-null; end() then finishes the activity later.
        if (SdkSettings.showEvaluationOnHangUp && chatVM.getQuestion() != null
                && NotifyEvaluation.notify(this, chatVM.getQuestion(), chatVM.getOrderId(), doctorId, this) != null) {
            return;
        }
        finish();
    }

    private void cancelOrder(String cancelType) {
        // Without an order id there is nothing to cancel; the server result is only logged.
        if (mOrderId == null) return;
        HangUpCheck.cancel(new HangUpCheck.HangUpBuilder(this).setOrderId(mOrderId).setCancelType(cancelType).builder(),
                result -> Logger.d("order cancelled"), error -> Logger.e("cancel order failed"));
    }

    // ===== InComingListener =====
    @Override
    public void onAccept() {
        chatVM.setVideoCapturer(AvChatSetting.setting(true));
        acceptUI();
    }

    @Override
    public void onCancel() {
        // An outgoing call that has not been accepted also cancels its order; an incoming one just
        // closes.
        if (isSend && !isAccepted) cancelOrder(CancelType.CANCEL);
        finish();
    }

    @Override
    public void onTimeout() {
        AvChatNotification.onTimeout();
        // The order is cancelled with TIMEOUT for both call directions, provided an order id is
        // set.
        cancelOrder(CancelType.TIMEOUT);
        finish();
    }

    @Override
    public void onCallSuccess(AVChatData data) {
        chatVM.setChatId(data.getChatId());
    }

    @Override
    public void onFail(int code) {
        // The message resource is chosen from the failure code.
        errorTips(getString(HHAvCallFail.getFailRes(code)));
        AvChatNotification.onFail(code);
        finish();
    }

    @Override
    public void onException(String msg) {
        if (isSend) cancelOrder(CancelType.CANCEL_INTERRUPT);
        AvChatNotification.onCallError(msg);
        finish();
    }

    @Override
    public void onLineUp(String orderId, HHDoctorInfo info) {
        // The queue has assigned a doctor, so the order and doctor are replaced, the call view
        // model is rebound and both screens show the new doctor.
        mOrderId = orderId;
        mDoctor = info;
        chatVM.bindCall(info, orderId, this);
        HHCallInfo callInfo = new HHCallInfo();
        callInfo.doctorName = info.name;
        callInfo.photoUrl = info.photourl;
        AvChatNotification.loadDoctor(callInfo);
        chatVM.setVideoCapturer(AvChatSetting.setting(true));
        incomingView.update();
        chatView.setDoctorInfo(chatVM);
    }

    // ===== OnTransferCallback =====
    @Override
    public void onLineup(String orderId) {
        // A transfer back to the queue resets the over-line state, returns to the ring screen and
        // shows the queue.
        mOrderId = orderId;
        inComingVM.resetOverLine();
        callUI();
        incomingView.showLineUp();
    }

    @Override
    public void transefer(HHDoctorInfo doctorInfo) {
        // For a transfer to another doctor, the ring screen comes back and shows the new doctor.
        mDoctor = doctorInfo;
        inComingVM.updateDoctor(doctorInfo);
        callUI();
        incomingView.resumeCallDesText();
    }

    @Override
    public void onReCall(HHDoctorInfo doctorInfo, String orderId) {
        mOrderId = orderId;
        // Without a doctor login only the order id changes and no call is placed.
        if (doctorInfo != null && doctorInfo.login != null) inComingVM.call(doctorInfo.login.uuid, orderId);
    }

    // ===== HHCommentEndListener =====
    @Override
    public void end() {
        finish();
    }

    // ===== AVChatStateObserver =====
    @Override
    public void onCallEstablished() {
        Logger.d("onCallEstablished");
        acceptUI();
    }

    @Override
    public void onUserJoined(String account) {
        // The ring sound stops for any joining account, but only the doctor's account switches to
        // the call screen.
        HHChatSoundPlayer.instance(this).stop();
        if (chatVM == null || !account.equals(chatVM.getDoctorAccount())) return;
        acceptUI();
        chatVM.onDoctorJoined(account);
    }

    @Override
    public void onUserLeave(String account, int event) {
        if (chatVM != null) chatVM.doctorLeave(account);
    }

    @Override
    public void onFirstVideoFrameRendered(String account) {
        // Frames from the local account are ignored; the first remote frame marks the view as
        // connected.
        if (chatVM == null || chatVM.isSelf(account)) return;
        chatView.connected();
        chatVM.videoFrameRendered(account);
    }

    @Override
    public void onVideoFpsReported(String account, int fps) {
        if (chatVM != null) chatVM.onVideoFps(account, fps);
    }

    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
        // Only the local account's quality is reported, tagged with the current order id.
        if (chatVM != null && chatVM.isSelf(account)) mQualityReport.report(mOrderId, quality, stats);
    }

    @Override
    public void onConnectionTypeChanged(int netType) {
        if (mQualityReport != null) mQualityReport.netType(mOrderId, netType);
    }

    @Override
    public void onDisconnectServer(int code) {
        errorTips("掉线了：code=" + code);
        // A server disconnect ends the call or ring the same way as a host hang-up.
        hangUp();
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
        // Only device code 3002 is logged; other device events are ignored.
        if (code == 3002) Log.sendLog(this, mOrderId, "audio_recorder_open_error", 0, null);
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
        // Any join code other than 200 is logged as bad_network.
        if (code != 200) Log.sendLog(this, mOrderId, "bad_network", 0, null);
    }

    // ===== lifecycle =====
    @Override
    public void onBackPressed() {
    }

    private void releaseUI() {
        // The three releases share one try, so an exception in one step skips the later steps and
        // is only logged.
        try {
            if (incomingView != null) incomingView.releaseUI();
            if (chatView != null) chatView.releaseUI();
            if (chatVM != null) chatVM.release();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    @Override
    public void finish() {
        // The cleanup runs once, but super.finish runs on every call.
        if (!mFinished) {
            mFinished = true;
            HHChatSoundPlayer.instance(this).stop();
            if (inComingVM != null) inComingVM.stopWatchOverTime();
            AvChatObserver.getInstance().unlockCall();
            releaseUI();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The observers are removed here rather than in finish.
        registerObservers(false);
        AvChatObserver.getInstance().unlockCall();
        if (chatVM != null) chatVM.release();
        super.onDestroy();
    }
}
