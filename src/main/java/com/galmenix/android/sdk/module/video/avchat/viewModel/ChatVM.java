/*
 * Holds the state of a one-to-one video call and drives the NIM AV engine from UI events. The
 * screen binds the doctor, order, surface and camera. connect starts the timer and marks the order
 * accepted, and every hang-up path funnels into finishHangup, which ends the call once. Transfers
 * arrive as custom notifications: a named doctor is fetched after a one-second delay and reported
 * to the screen for a re-call, while an agent transfer only hangs up the current chat. Observable
 * fields feed the layout.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAudioManager;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.module.video.avchat.data.CallResult;
import com.galmenix.android.sdk.module.video.avchat.data.DoctorDetailDC;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.data.Question;
import com.galmenix.android.sdk.module.video.avchat.data.UpdateAVStatus;
import com.galmenix.android.sdk.module.video.avchat.widget.HHAVChatSurface;
import com.galmenix.android.sdk.utils.observable.ObservableBoolean;
import com.galmenix.android.sdk.utils.observable.ObservableString;
import com.galmenix.android.sdk.vm.HHViewModel;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

/**
 * In-call model of the one-to-one screen: render surface, call timer, hang-up, audio/video
 * switch and transfer to another doctor. MultiChatVM overrides the render and hang-up parts.
 */
public class ChatVM extends HHViewModel {
    /**
     * Milliseconds between a transfer notification and the doctor lookup; a new notification
     * within this time restarts the wait.
     */
    private static final long TRANSFER_DELAY = 1000;

    public View.OnClickListener mHangUp = v -> onHangupClick();
    public View.OnClickListener mStartCameraClick;
    public final ObservableString mVideoTime = new ObservableString("00:00");
    public final ObservableString mTips = new ObservableString("");
    public final ObservableBoolean hideControl = new ObservableBoolean(false);
    public final ObservableBoolean isAudio = new ObservableBoolean(false);
    public final ObservableBoolean disableHangup = new ObservableBoolean(false);
    public final ObservableBoolean showTips = new ObservableBoolean(false);
    public final ObservableBoolean showCamera = new ObservableBoolean(false);
    public Runnable onScreenClick;

    protected boolean canSendPhotos = false;
    protected boolean isInPhotos = false;
    protected boolean isTransfer = false;
    protected HHDoctorInfo mDoctorInfo;
    protected String mOrderId;
    protected String mSelfAccount;
    /**
     * Kept as one Runnable instance because Handler.removeCallbacks matches by identity; a fresh
     * method reference each time would never be removed.
     */
    protected Runnable mTransDelayTask = this::doTransferTask;
    protected long mTransferUUID;
    protected String mTransOrderId;
    protected View.OnTouchListener mTouch = this::onTouch;

    private long mChatId;
    private boolean mFlashOn = false;
    /**
     * Set by the first finishHangup and never cleared, so the call-end steps run at most once per
     * model.
     */
    private boolean mEnded = false;
    private AVChatCameraCapturer mCapturer;
    private HHAVChatSurface mSurface;
    private HHAvChatTimer mTimer;
    private DoctorDetailDC mDoctorDetail;
    private Question mQuestion;
    private FpsCheck mFpsCheck = FpsCheck.create();
    private OnTransferCallback mTransferCallback;
    private Runnable mChatEnd;
    /**
     * Main-looper handler, so the delayed transfer lookup runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ChatVM(Context context) {
        super(context);
        mSelfAccount = UserSession.getAccount(context);
    }

    /** The one-to-one screen hands in the doctor, the order and where to report a transfer. */
    public void bindCall(HHDoctorInfo doctor, String orderId, OnTransferCallback callback) {
        mDoctorInfo = doctor;
        mOrderId = orderId;
        mTransferCallback = callback;
    }

    /** Runs once when the call has ended (hang-up by either side). */
    public void setOnChatEnd(Runnable chatEnd) {
        mChatEnd = chatEnd;
    }

    public void bindSmallView(FrameLayout parent, LinearLayout container) {
        if (mSurface != null) mSurface.bindSmallView(parent, container);
    }

    /**
     * Must run before onDoctorJoined, bindSmallView and the render calls; until then they do
     * nothing because mSurface is null.
     */
    public void initSurface(View view) {
        mSurface = new HHAVChatSurface(mContext, view);
        view.setOnTouchListener(mTouch);
    }

    /**
     * Returns true for every event because a listener that refuses ACTION_DOWN gets no ACTION_UP.
     * Each tap flips hideControl.
     */
    private boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hideControl.set(!hideControl.get());
            if (onScreenClick != null) onScreenClick.run();
        }
        return true;
    }

    public void setVideoCapturer(AVChatCameraCapturer capturer) {
        mCapturer = capturer;
    }

    public void onSwitchCamera() {
        if (mCapturer == null) return;
        mCapturer.switchCamera();
        // The flag is reset so the next onFlash call turns the torch on; ChatToolsView.resumeFlash
        // resets the button label the same way.
        mFlashOn = false;
    }

    /**
     * Toggles the torch and returns the new state for the tools label. Without a capturer nothing
     * changes and the current state is returned.
     */
    public boolean onFlash() {
        if (mCapturer == null) return mFlashOn;
        mFlashOn = !mFlashOn;
        mCapturer.setFlash(mFlashOn);
        return mFlashOn;
    }

    public String getLogo() {
        return mDoctorInfo == null ? null : mDoctorInfo.logo;
    }

    public String getPhotoUrl() {
        return mDoctorInfo == null ? null : mDoctorInfo.photourl;
    }

    public String getJobUrl() {
        return mDoctorInfo == null ? null : mDoctorInfo.license;
    }

    public boolean showPhotos() {
        return canSendPhotos;
    }

    public HHDoctorInfo getDoctorInfo() {
        return mDoctorInfo;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public Question getQuestion() {
        return mQuestion;
    }

    public DoctorDetailDC getDoctorDetail() {
        // Created lazily and then reused, so the last fetched doctor stays readable in its mData.
        if (mDoctorDetail == null) mDoctorDetail = new DoctorDetailDC(mContext);
        return mDoctorDetail;
    }

    public void setChatId(long chatId) {
        mChatId = chatId;
    }

    public long getChatId() {
        return mChatId;
    }

    public String getSelfAccount() {
        return mSelfAccount;
    }

    public boolean isSelf(String account) {
        return TextUtils.equals(account, mSelfAccount);
    }

    public String getDoctorAccount() {
        // The doctor's IM account is the login uuid as text. With no doctor or login it is empty,
        // and doctorLeave and resumeRemoteRender use that empty value.
        if (mDoctorInfo != null && mDoctorInfo.login != null) return String.valueOf(mDoctorInfo.login.uuid);
        return "";
    }

    /** The doctor's media joined: the doctor goes to the large window, the user to the small one. */
    public void onDoctorJoined(String account) {
        // Needs initSurface to have run; in audio mode nothing is rendered.
        if (mSurface == null || isAudio.get()) return;
        mSurface.initLargeSurfaceView(account);
        mSurface.initSmallSurfaceView(mSelfAccount);
        mSurface.showCover();
    }

    public void videoFrameRendered(String account) {
        if (mSurface != null) mSurface.videoFrameRendered(account);
    }

    /** Connected: the call timer runs, listeners hear it and the order is marked accepted. */
    public void connect() {
        // A finished transfer ends up here: clearing the flag makes the next doctor's hang-up end
        // the call, and the hang-up button is enabled again.
        isTransfer = false;
        disableHangup.set(false);
        // Built once and reused: after a transfer, prepareTransfer stops it and the next connect
        // starts it again.
        if (mTimer == null) mTimer = new HHAvChatTimer(new HHAvChatTimer.OnTimer() {
            @Override
            public void onTimer(long elapsedMillis) {
                // Example: 125000 ms gives 125 s, shown as 02:05.
                mVideoTime.set(formatTime(elapsedMillis / 1000));
            }

            @Override
            public void onHeart() {
            }
        });
        mTimer.start();
        HHAudioManager.checkHeadset(mContext);
        AvChatNotification.onInTheCall();
        // The accept reply carries the question for this order. A failure is only logged and
        // mQuestion keeps its old value.
        UpdateAVStatus.accept(mContext, mOrderId, (CallResult result) -> onAcceptResult(result),
                error -> Logger.e("update order status failed"));
    }

    private void onAcceptResult(CallResult result) {
        if (result != null) mQuestion = result.question;
    }

    private static String formatTime(long s) {
        // Hours appear only from 3600 s on: 3725 s gives 01:02:05, while 3599 s gives 59:59.
        if (s >= 3600) return String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    public void onHangupClick() {
        // Disabled first so a second tap cannot start another hang-up while this one is pending.
        disableHangup.set(true);
        showProgress();
        if (!isAudio.get()) stopVideo();
        try {
            // Success, failure, exception and a thrown exception below all lead to finishHangup,
            // so the call-end steps run whatever the engine reports; mEnded makes repeats
            // harmless.
            AVChatManager.getInstance().hangUp2(mChatId, new AVChatCallback<Void>() {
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
        } catch (Exception e) {
            Logger.e(e.toString());
            finishHangup();
        }
    }

    /** The doctor hung up or left. During a transfer the screen stays for the next doctor. */
    protected void onHangUp() {
        if (isTransfer) {
            prepareTransfer();
            return;
        }
        successTips(mContext.getString(R.string.hh_av_broke));
        onHangupClick();
    }

    public void doctorLeave(String account) {
        // Only the current doctor leaving ends the call; other accounts are ignored.
        if (TextUtils.equals(account, getDoctorAccount())) onHangUp();
    }

    private void finishHangup() {
        if (mEnded) return;
        mEnded = true;
        dismissProgrss();
        // Stopping the timer and cancelling any pending transfer lookup keeps them from firing
        // after the call has ended.
        releaseTaskWhenFinish();
        HHChatSoundPlayer.instance(mContext).playHangUp();
        // Reports the end of the call under the order last given to Log.sendLog.
        Log.sendNimLog();
        AvChatNotification.onFinish();
        if (mChatEnd != null) mChatEnd.run();
    }

    public void switch2Audio() {
        stopVideo();
        audioUI();
    }

    protected void audioUI() {
        successTips(mContext.getString(R.string.hh_av_switch_audio_model));
        isAudio.set(true);
        hideControl.set(false);
        showCamera.set(true);
        if (mSurface != null) mSurface.hidden();
        AVChatManager.getInstance().setSpeaker(true);
    }

    public void switch2Video(String account) {
        showCamera.set(false);
        // isAudio must be false before onDoctorJoined, which returns early in audio mode.
        isAudio.set(false);
        configVideoSetting();
        if (mSurface != null) {
            mSurface.show();
            onDoctorJoined(account);
        }
    }

    protected void configVideoSetting() {
        AVChatManager.getInstance().enableVideo();
        AVChatManager.getInstance().startVideoPreview();
    }

    protected void cameraOk() {
        showCamera.set(false);
        if (mSurface != null) mSurface.show();
    }

    public void stopVideo() {
        try {
            // Errors are only logged, so callers such as onHangupClick carry on with the hang-up.
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void changeRender() {
        if (mSurface != null) mSurface.doSwitch();
    }

    public void resumeRemoteRender() {
        // Binds the doctor to the large view and the user to the small one again, for example
        // after returning from the photo camera.
        if (!isAudio.get()) onDoctorJoined(getDoctorAccount());
    }

    public void resumeFromCamera() {
        isInPhotos = false;
        resumeRemoteRender();
    }

    public void onOpenCamera() {
        isInPhotos = true;
    }

    public void sendPhotos(String orderId, MRecordInfo info) {
        isInPhotos = false;
    }

    /** Two low frame rates in a row show the stutter tip; a good one hides it. */
    public void onVideoFps(String account, int fps) {
        // Only the remote frame rate matters; reports for the user's own stream are skipped.
        if (isSelf(account)) return;
        boolean carton = mFpsCheck.isCarton(fps);
        if (carton) mTips.set(mContext.getString(R.string.hh_av_carton_tips));
        // showTips follows every remote report, so the tip disappears on the first good rate; the
        // text is set only when the tip is shown.
        showTips.set(carton);
    }

    ///========transfer start===========
    /** A custom notification naming another doctor (transfer) or the queue (agent transfer). */
    public boolean receiveNotification(CustomNotification notification) {
        // Returns false for notifications that are neither kind, so the caller can handle them
        // elsewhere.
        if (notification == null) return false;
        Transfer transfer = new Transfer(notification.getContent());
        if (transfer.isAgentTransfer()) {
            isTransfer = true;
            // An empty order id in the notification keeps the current order.
            if (!TextUtils.isEmpty(transfer.getOrderId())) mOrderId = transfer.getOrderId();
            prepareTransfer();
            // An agent transfer fetches no doctor; the screen is only told which order is now
            // queued.
            if (mTransferCallback != null) mTransferCallback.onLineup(mOrderId);
            return true;
        }
        if (!transfer.isTransfer()) return false;
        isTransfer = true;
        mTransferUUID = transfer.getTransUuid();
        // Stored for the delayed lookup. A later notification overwrites them before the delay
        // ends, so only the last transfer is fetched.
        mTransOrderId = transfer.getOrderId();
        startTransferTask();
        return true;
    }

    protected void startTransferTask() {
        // Removing first means at most one lookup is pending.
        mHandler.removeCallbacks(mTransDelayTask);
        mHandler.postDelayed(mTransDelayTask, TRANSFER_DELAY);
    }

    private void doTransferTask() {
        getDoctorDetail().simpleDetail(mTransferUUID, mTransOrderId, (success, msg) -> {
            // On failure the server message is shown and isTransfer stays true until the next
            // connect.
            if (success) doTransferNetResult();
            else errorTips(msg);
        });
    }

    protected void doTransferNetResult() {
        // Ends the current chat before switching to the fetched doctor and, when one is given, the
        // new order id.
        prepareTransfer();
        mDoctorInfo = getDoctorDetail().mData;
        if (!TextUtils.isEmpty(mTransOrderId)) mOrderId = mTransOrderId;
        if (mTransferCallback != null) {
            // transefer runs before onReCall, so the screen has the new doctor before it is asked
            // to call again.
            mTransferCallback.transefer(mDoctorInfo);
            mTransferCallback.onReCall(mDoctorInfo, mOrderId);
        }
    }

    /** Ends the current doctor's chat locally, keeping the screen for the next one. */
    protected void prepareTransfer() {
        if (mTimer != null) mTimer.stop();
        mVideoTime.set("00:00");
        if (mChatId != 0) {
            // Hangs up with no callback. mChatId is zeroed so a later hang-up or prepareTransfer
            // does not hang up this chat again.
            AVChatManager.getInstance().hangUp2(mChatId, null);
            mChatId = 0;
        }
    }
    ///=========transfer end============

    public void releaseTaskWhenFinish() {
        if (mTimer != null) mTimer.stop();
        mHandler.removeCallbacks(mTransDelayTask);
    }

    /**
     * Stops the timer and pending lookup as finishHangup does; after release no end or transfer
     * callback reaches the screen.
     */
    public void release() {
        super.release();
        releaseTaskWhenFinish();
        HHAudioManager.release(mContext);
        mChatEnd = null;
        mTransferCallback = null;
    }
}
