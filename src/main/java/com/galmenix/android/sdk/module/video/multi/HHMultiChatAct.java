/*
 * Runs the screen for a multi-party audio and video call. It registers itself with AVChatManager
 * for call state and control events, with SignallingObserver through a MultiChatController, and
 * with PhoneCallStateObserver for local phone hang-up. It sends call logic to a MultiChatVM, and
 * the callbacks drive the incoming view, the chat view, the hearer view and the self audio view.
 * The view model comes from the launching intent, or from the saved bundle when its "CHAT_STATE"
 * flag is true. That same flag chooses between resuming the chat and starting or answering a call.
 */
package com.galmenix.android.sdk.module.video.multi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.module.permission.PermissionUtils;
import com.galmenix.android.sdk.module.rts.RtsController;
import com.galmenix.android.sdk.module.rts.listener.OnRtsUIListener;
import com.galmenix.android.sdk.module.signalling.SignallingObserver;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.module.video.avchat.AvChatSetting;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.module.video.avchat.receiver.PhoneCallStateObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.widget.ChatView;
import com.galmenix.android.sdk.module.video.avchat.widget.InComingView;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiChatController;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiChatListener;
import com.galmenix.android.sdk.module.video.multi.viewModel.MultiChatVM;
import com.galmenix.android.sdk.module.video.multi.widget.AudioView;
import com.galmenix.android.sdk.module.video.multi.widget.OverHearerView;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.Set;

public class HHMultiChatAct extends HHActivity implements AVChatStateObserver, OnMultiChatListener, OnRtsUIListener {
    /**
     * True only when a saved bundle carried "CHAT_STATE" as true. It selects the bundle-based view
     * model and resumeChat instead of the intent and startCall.
     */
    private boolean restored = false;
    /**
     * Kept in a field so the same observer instance is passed to both the register and unregister
     * calls in registerNetCallObserver.
     */
    private Observer<Integer> autoHangUpObserver = integer -> onAutoHangUp(integer);
    InComingView incomingView;
    private ChatView chatView;
    OverHearerView hearerView;

    MultiChatVM chatVM;
    private Bundle savedState;
    /**
     * The controller reads the package-visible chatVM, hearerView and incomingView fields of this
     * activity. It returns early while chatVM is null.
     */
    private OnMultiChatController controller = new MultiChatController(this);

    private RtsController rtsController;

    @Override
    protected int bindContentLayout() {
        return R.layout.activity_hh_multi_avchat_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreState runs before super.onCreate, so restored and savedState are already set for
        // anything super.onCreate triggers. rtsController is still null here, so the unregister
        // leaves RTS untouched.
        if (savedInstanceState != null) {
            registerNetCallObserver(false);
            restoreState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // The lock is released in both finish and onDestroy.
        AvChatObserver.getInstance().lockCall();
    }

    @Override
    protected void initData() {
        super.initData();
        setupChatVM();
        // Without permission no call starts. doInit is retried from onRequestPermissionsResult.
        if (PermissionUtils.havePermission(this)) doInit();
        else showPermissionDialog();
    }

    /**
     * Sends the doctor and hearer ids through onUserJoined so the normal join handling rebuilds
     * the views without waiting for channel callbacks. It then marks the chat connected and
     * removes the cover directly, instead of waiting for onFirstVideoFrameRendered.
     */
    private void resumeChat() {
        chatVM.setVideoCapturer(AvChatSetting.multiSetting());
        chatVM.showLocalRender();
        onUserJoined(String.valueOf(chatVM.getDoctorInfo().login.uuid));
        onUserJoined(String.valueOf(chatVM.getHearerUserUUID()));
        chatView.connected();
        chatVM.dismissCover();
    }

    private void startCall() {
        chatVM.setVideoCapturer(AvChatSetting.multiSetting());
        chatVM.showLocalRender();
        // An outgoing call is placed at once. An incoming one only gets its title filled with the
        // hearer's name and waits for user action.
        if (chatVM.getCallVM().isSend()) chatVM.call();
        else {
            incomingView.setInComingTitle(getString(R.string.hh_multi_incoming_title, chatVM.getHearerName()));
        }
    }

    private void doInit() {
        // Any failure is only logged, and the screen stays open.
        try {
            if (restored) resumeChat();
            else startCall();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void doSaveInBundle(Bundle bundle) {
        // chatVM is null if state is saved before setupChatVM has run.
        if (chatVM != null) chatVM.saveInstanceState(bundle);
    }

    @Override
    public void onAudioMixingProgressUpdated(long cur, long total) {

    }

    /**
     * Needs the view fields assigned in initView: chatView, incomingView and hearerView are used
     * without null checks.
     */
    private void setupChatVM() {
        // savedState is set only by restoreState, so the bundle constructor is reached only after
        // recreation.
        if (restored) chatVM = new MultiChatVM(this, savedState);
        else chatVM = new MultiChatVM(this, getIntent());
        chatVM.initPhotos(this);
        chatVM.setListener(this);
        chatVM.initRenderManager(chatView, findViewById(R.id.hh_local_preview));
        incomingView.addMultiCancelClick(chatVM.getCallVM().mHearerCancelClick);
        hearerView.loadAvatar(chatVM.getHearerPhoto());
        chatView.bindData(chatVM);
        incomingView.bindData(chatVM.getCallVM());
        chatView.setPhotosVM(chatVM.getPhotoVM(), this::onPhotosClick);
        // The RTS session uses the order id taken from the view model, so it must start after
        // chatVM is built.
        startRtsSession();
    }

    private void startRtsSession() {
        rtsController = new RtsController(this, this);
        rtsController.setOrderId(chatVM.getOrderId());
        // registerNetCallObserver only changes RTS observing when rtsController already exists, so
        // registration happens here directly.
        rtsController.observe(true);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable: the only way out is the button, which dismisses the dialog and requests
        // permissions.
        builder.setMessage(R.string.hh_permission_tips)
                .setPositiveButton(getString(R.string.hh_permission_alert_setting), this::onPermissionDialogClick)
                .setCancelable(false)
                .show();
    }

    @Override
    protected void initView() {
        keepScreenOn();
        HHStatusBarHelper.translucent(this);
        // The dev tips view is visible only when SdkSettings reports a test setup.
        findViewById(R.id.dev_tips_incoming).setVisibility(SdkSettings.isInTest() ? View.VISIBLE : View.GONE);
        incomingView = findViewById(R.id.incoming_view);
        chatView = findViewById(R.id.chat);
        hearerView = findViewById(R.id.hh_over_hearer);
        selfAudioView = findViewById(R.id.hh_self_audio_view);
        selfAudioView.loadAvatar(UserSession.getUserPhoto(this));
        // Registration comes after every view field is assigned, because the callbacks it enables
        // touch those views.
        registerNetCallObserver(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are ignored. Permission is checked again, and a
        // failure is reported to the view model if it exists.
        if (PermissionUtils.havePermission(this)) doInit();
        else if (chatVM != null) chatVM.doPermissionFail();
    }

    private void onPhotosClick(View view) {
        chatVM.forPhotosAct();
    }

    @Override
    public void onVideoFrameResolutionChanged(String account, int width, int height, int rotate) {
        Logger.e("onVideoFrameResolutionChanged");
    }

    @Override
    public void finish() {
        // Stops sound, releases the call lock, the views, the view model and RTS before finishing.
        // onDestroy repeats the unlock and the view model and RTS releases.
        HHChatSoundPlayer.instance(this).stop();
        AvChatObserver.getInstance().unlockCall();
        releaseUI();
        if (rtsController != null) rtsController.release();
        super.finish();
    }

    private void showAcceptUI() {
        acceptUI();
    }

    @Override
    public void onAudioEffectPreload(int id, int code) {

    }

    @Override
    public void onLiveEvent(int event) {
        Logger.e("onLiveEvent");
    }

    @Override
    public void onAudioEffectPlayEvent(int id, int code) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String account) {
        Logger.e("onFirstVideoFrameAvailable");
    }

    @Override
    public void onSessionStats(AVChatSessionStats avChatSessionStats) {
    }

    @Override
    public void onSubscribeVideoResult(String account, int type, int code) {

    }

    @Override
    public void onSubscribeAudioResult(int code) {

    }

    @Override
    public void onUnsubscribeAudioResult(int code) {

    }

    @Override
    public void onRemoteUnpublishVideo(String account) {

    }

    @Override
    public boolean onVideoFrameFilter(VideoFrame videoFrame, VideoFrame[] videoFrames, VideoFilterParameter videoFilterParameter) {
        return false;
    }

    @Override
    public void onUnpublishVideoResult(int code) {

    }

    @Override
    public void onAudioMixingEvent(int event) {

    }

    @Override
    public void onLowStorageSpaceWarning(long available) {

    }

    @Override
    public void onVideoFpsReported(String account, int fps) {

    }

    @Override
    public void onAVRecordingCompletion(String account, String file) {

    }

    @Override
    public void onAVRecordingStart(String account, String file) {

    }

    @Override
    public void onRemotePublishVideo(String account, int[] types) {
    }

    @Override
    public void onCallEstablished() {
        Logger.e("onCallEstablished");
    }

    @Override
    public void onAudioDeviceChanged(int device, Set<Integer> set, boolean shouldSelect) {
        Logger.e("onAudioDeviceChanged");
    }

    @Override
    public void onConnectionTypeChanged(int netType) {
        Logger.e("onConnectionTypeChanged  netType --->" + netType);
    }

    @Override
    public void onPublishVideoResult(int code) {

    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }

    @Override
    public void onProtocolIncompatible(int status) {

    }

    @Override
    public void onAudioRecordingStart(String file) {

    }

    @Override
    public void onUnsubscribeVideoResult(String account, int type, int code) {

    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
        return false;
    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame videoFrame, boolean maybeDualInput) {
        return false;
    }

    @Override
    public void onAudioRecordingCompletion(String file) {

    }

    /**
     * Shown in audio state when the doctor switches to audio, and hidden when the doctor switches
     * to video. onReportSpeaker updates it only while visible.
     */
    private OverHearerView selfAudioView;

    @Override
    public void onTransfer() {
        callUI();
    }

    @Override
    public void onUserJoined(String account) {
        Logger.e("onUserJoined ----> account=" + account);
        // The ringing sound stops on any join, even when chatVM is still null.
        HHChatSoundPlayer.instance(this).stop();
        if (chatVM == null) return;
        chatVM.join(account);
        // A join that showDoctor accepts hides the incoming view and connects. Any other account
        // is rendered in the hearer view.
        if (chatVM.showDoctor(account)) {
            showAcceptUI();
        } else hearerView.showRemoteRender(account);
    }

    @Override
    public void onUserLeave(String account, int event) {
        Logger.e("onUserLeave ----> account=" + account);
        if (chatVM == null) return;
        chatVM.leave(account);
        // The doctor leaving goes to doctorLeave. The hearer leaving while the doctor is present
        // shows a tip and a hang-up label. The hearer leaving before the doctor arrives goes to
        // userLeave.
        if (chatVM.isDoctor(account)) chatVM.doctorLeave();
        else if (chatVM.doctorIsInRoom()) {
            successTips(getString(R.string.hh_multi_hearer_state_title_leave_tips, chatVM.getHearerName()));
            hearerView.setHangup(getString(R.string.hh_multi_hearer_state_title_leave, chatVM.getHearerName()));
        } else chatVM.userLeave();
    }

    @Override
    public void onDisconnectServer(int code) {
        Logger.e("onDisconnectServer -->code=" + code);
        if (chatVM != null) chatVM.onDisconnectServer(code);
    }

    private void callUI() {
        // The call description text is reset only for outgoing calls.
        if (chatVM.getCallVM().isSend()) incomingView.resumeCallDesText();
        incomingView.update();
        incomingView.setVisibility(View.VISIBLE);
        chatView.setVisibility(View.GONE);
        chatView.setDoctorInfo(chatVM);
    }

    @Override
    public void onHearerJoined() {
        if (incomingView != null) incomingView.waitDoctorJoin();
    }

    @Override
    public void onChatFinish() {
        finish();
    }

    @Override
    public View onAlertWindow() {
        // Only a chat with the doctor present provides a view. Otherwise null is returned.
        if (chatVM != null && chatVM.doctorIsInRoom()) return chatView;
        return null;
    }

    @Override
    public void onDoctorUpdate() {
        if (chatView != null) chatView.setDoctorInfo(chatVM);
    }

    @Override
    public String onDoctorRender() {
        String account = null;
        try {
            if (chatVM != null) {
                // In audio mode the render is left unchanged and null is returned. Null is also
                // returned when chatVM is null or a step throws.
                if (!chatVM.isAudio.get()) {
                    chatVM.changeRender();
                    account = chatVM.getDoctorAccount();
                }
                return account;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    @Override
    public void onClose() {
        try {
            // Failures while restoring the remote render are only logged.
            if (chatVM != null) chatVM.resumeRemoteRender();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void onHangup() {
        try {
            chatVM.onHangupClick();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void acceptUI() {
        // The incoming view is stopped as well as hidden before the chat view is shown and connect
        // is called.
        incomingView.setVisibility(View.GONE);
        incomingView.stop();
        chatView.setVisibility(View.VISIBLE);
        chatVM.connect();
    }

    private void restoreState(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
        // A bundle without the key yields false, so a restart without chat state starts a fresh
        // call from the intent even though savedState is kept.
        restored = savedInstanceState.getBoolean("CHAT_STATE");
    }

    private void onPermissionDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionUtils.askForPermissions(HHMultiChatAct.this);
    }

    private void releaseUI() {
        try {
            if (incomingView != null) incomingView.releaseUI();
            if (chatView != null) chatView.releaseUI();
            if (chatVM != null) chatVM.release();
            if (hearerView != null) hearerView.reset();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters every observer with the same flag path used for registration, then releases
        // the lock, the view model and RTS.
        registerNetCallObserver(false);
        AvChatObserver.getInstance().unlockCall();
        if (chatVM != null) chatVM.release();
        if (rtsController != null) rtsController.release();
        super.onDestroy();
        Logger.w("do onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, first resumes the camera and then goes
        // to the view model.
        if (chatVM != null) {
            chatVM.resumeFromCamera();
            chatVM.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The view model writes its state before the superclass saves its own.
        doSaveInBundle(outState);
        super.onSaveInstanceState(outState);
        Logger.w("onSaveInstanceState");
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
        // Any code other than 200 is passed to joinError; 200 needs no action.
        if (code != 200) {
            if (chatVM != null) chatVM.joinError(code);
        }
    }

    @Override
    public void onLeaveChannel() {
        Logger.e("onLeaveChannel");
    }

    @Override
    public void onDeviceEvent(int code, String desc) {
        // 3002 reaches audioError, 1002 and 1003 are only logged, and 1005 or any other code is
        // ignored.
        switch (code) {
            case 3002:
                if (chatVM != null) chatVM.audioError();
                break;
            case 1005:
                break;
            case 1002:
            case 1003:
                Logger.e("camera open error");
                break;
        }
    }

    @Override
    public void onFirstVideoFrameRendered(String account) {
        Logger.e("onFirstVideoFrameRendered");
        // Only the doctor's first rendered frame marks the chat connected and removes the cover.
        // Other accounts are just logged.
        if (chatVM != null && chatVM.isDoctor(account) && chatView != null) {
            chatView.connected();
            chatVM.dismissCover();
        }
    }

    /**
     * One flag toggles every observer, so register and unregister stay symmetric. RTS is included
     * only once rtsController exists.
     */
    private void registerNetCallObserver(boolean register) {
        Logger.e("registerNetCallObserver flag --->" + register);
        AVChatManager.getInstance().observeAVChatState(this, register);
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
        SignallingObserver.getInstance(this).setController(controller, register);
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpObserver, register);
        if (rtsController != null) rtsController.observe(register);
    }

    /**
     * The state value is not inspected: any notification goes to mobilePhone on the view model.
     */
    private void onAutoHangUp(Integer state) {
        finishWhenCall();
    }

    private void finishWhenCall() {
        try {
            if (chatVM != null) chatVM.mobilePhone();
        } catch (Exception e) {
            Log.e("e", e.getMessage());
        }
    }

    /**
     * The hearer view switches to audio for any account. The self audio view appears only when the
     * switching account is the doctor.
     */
    private void switchToAudio(String account) {
        Logger.e("doSwitchAudio   account ---->" + account);
        if (chatVM == null) return;
        chatVM.switch2Audio(account);
        hearerView.switchToAudio();
        if (chatVM.isDoctor(account)) {
            selfAudioView.setVisibility(View.VISIBLE);
            selfAudioView.setState(OverHearerView.State.AUDIO);
        }
    }

    /**
     * isCall is false for control command 5 and true for command 6. For a doctor switch, the
     * hearer view is re-shown only when isCall is false.
     */
    private void switchToVideo(String account, boolean isCall) {
        Logger.e("receiver doSwitchVideo   account ---->" + account + "   agree = " + isCall);
        if (chatVM == null) return;
        // While photos are being sent the view model is not switched. Only the hearer view may be
        // re-shown for a remote hearer.
        if (chatVM.isInSendPhotos()) {
            Logger.e("now can not do switch video,because is send photos");
            showHearerViewIfNeeded(account);
            return;
        }
        chatVM.switch2Video(account);
        if (chatVM.isDoctor(account)) {
            selfAudioView.setVisibility(View.GONE);
            if (!isCall) hearerView.setState(OverHearerView.State.SHOW);
        } else {
            Logger.e("deal video hearer");
            // The hearer view is re-shown only for a remote non-doctor account whose view is
            // currently in audio state.
            if (!chatVM.isSelf(account) && hearerView.isAudio()) {
                Logger.e("mOverHearView set show");
                hearerView.setState(OverHearerView.State.SHOW);
            }
        }
    }

    private void showHearerViewIfNeeded(String account) {
        if (!chatVM.isDoctor(account) && !chatVM.isSelf(account) && hearerView.isAudio()) {
            Logger.e("mOverHearView set show");
            hearerView.setState(OverHearerView.State.SHOW);
        }
    }

    /**
     * Kept as a field so the same instance is unregistered in registerNetCallObserver.
     */
    Observer<AVChatControlEvent> controlObserver = event -> handleCallControl(event);

    private void handleCallControl(AVChatControlEvent eventData) {
        // Events carrying a chat id other than the current one are dropped.
        if (AVChatManager.getInstance().getCurrentChatId() != eventData.getChatId()) {
            return;
        }
        // Command 5 switches to video with isCall false, 6 with isCall true, 8 switches to audio,
        // and any other command is ignored.
        switch (eventData.getControlCommand()) {
            case 5:
                switchToVideo(eventData.getAccount(), false);
                break;
            case 6:
                switchToVideo(eventData.getAccount(), true);
                break;
            case 8:
                switchToAudio(eventData.getAccount());
                break;
        }
    }


    @Override
    public void onNetworkQuality(String account, int quality, AVChatNetworkStats avChatNetworkStats) {
        if (chatVM != null) chatVM.onNetworkQuality(account, quality, avChatNetworkStats);
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> map, int volume) {
        try {
            // Levels come only from the map; the volume argument is not read. The self level
            // updates only while its view is visible, and the hearer level only in audio state.
            if (chatVM != null && map != null) {
                if (selfAudioView != null && selfAudioView.getVisibility() == View.VISIBLE) {
                    AudioView.Level level = chatVM.getSelfVolume(map);
                    selfAudioView.setAudioLevel(level);
                }
                if (hearerView != null && hearerView.isAudio()) {
                    AudioView.Level level = chatVM.getHearerVolume(map);
                    hearerView.setAudioLevel(level);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
}
