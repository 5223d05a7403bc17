/*
 * Drives one side of a video call through AVChatManager. It can place an outgoing call, accept an
 * incoming one, or wait in a queue until a pushed notification assigns a doctor. Without doctor
 * info, the constructor enters queue mode and starts a LineUpTimer, and receiveNotification then
 * turns a "call" message into prepareCall and call. Each call arms a 15-second watchdog whose
 * dialog, once confirmed, ends the attempt through callFailAction. Refuse and cancel paths end in
 * cancelCallback. Work from Timer threads is posted to mHandler.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.utils.HHActivityCompat;
import com.galmenix.android.sdk.utils.observable.ObservableBoolean;
import com.galmenix.android.sdk.utils.observable.ObservableString;
import com.galmenix.android.sdk.vm.HHViewModel;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class InComingVM extends HHViewModel
{
    /**
     * Filled by setChatData or a successful call2, and 0 before that; accept2 and hangUp2 use
     * whatever it holds.
     */
    private long mChatId;

    /**
     * Watchdog delay for an unanswered outgoing call: 15 * 1000 = 15000 ms.
     */
    private final long WATCH_TIME = 15 * 1000;
    /**
     * Set by setLogStatus or callFailAction. The value "phone_call" blocks call, and the value
     * also picks the outcome in cancelCallback.
     */
    private String mLogStatus;
    private String mDoctorIcon;
    private String mDoctorName;
    private String mOrderId;

    private InComingListener mComingListener;
    /**
     * While this dialog shows, isTimeOut is true and late call2 failures are ignored.
     */
    private AlertDialog mTimeoutTip;
    /**
     * One mark shared by accept, refuse and cancel, so a tap on any of them debounces the other
     * two.
     */
    private long lastClickTime;
    /**
     * Watchdog armed by watchOverTime and cleared by stopWatchOverTime.
     */
    private Timer mTimer;
    /**
     * Created on the constructing thread, whose Looper receives the watchdog's dialog work.
     */
    private Handler mHandler = new Handler();
    /**
     * True while waiting in the queue for a doctor; prepareCall clears it, and the view can
     * observe it.
     */
    private final ObservableBoolean isLineUp;
    private boolean isExpertCall;
    /**
     * Set once a queued "call" message has been acted on, so later ones are dropped until
     * resetOverLine.
     */
    private boolean isOverLine = false;
    /**
     * Created only in queue mode and null otherwise, which cancelTimer tolerates.
     */
    private LineUpTimer mLineUpTimer;

    protected boolean isSend;
    protected boolean mIsConnected = false;

    public InComingVM(Context context, HHDoctorInfo info, boolean isSend) {
        super(context);
        isLineUp = new ObservableBoolean(false);
        this.isSend = isSend;
        // With doctor info, that doctor is shown directly. Without it, the view model waits in the
        // queue, and the LineUpTimer ends the wait through lineUpFinish after about 60 seconds.
        if (info != null) {
            mDoctorIcon = info.photourl;
            mDoctorName = info.name;
            // The call is an expert call only when serviceTypeStatus equals "zhuanke";
            // setExpertCall can set it later.
            isExpertCall = TextUtils.equals(info.serviceTypeStatus, "zhuanke");
        } else {
            isLineUp.set(true);
            mLineUpTimer = new LineUpTimer(this::lineUpFinish).startLineUp();
        }
        mContext = context;
        // The connecting ringtone starts here; stopVideoEngine, onAccept and a call2 exception
        // stop it.
        playSound();
    }

    /**
     * These listeners are fields so a layout can bind them; accept is debounced inside onAccept,
     * refuse and cancel in their own handlers.
     */
    public final View.OnClickListener mAcceptClick = this::onAcceptClick;

    private void onAcceptClick(View v) {
        onAccept();
    }

    public final View.OnClickListener mRefuseClick = this::onRefuseClick;

    private void onRefuseClick(View v) {
        try {
            if (isFastClick()) {
                return;
            }
            // Disabling the button keeps later taps away from onRefuse. If refusing throws, the
            // catch still notifies the listener.
            v.setEnabled(false);
            onRefuse();
            AvChatNotification.onRefuse();
        } catch (Exception e) {
            Logger.e(e.toString());
            cancelCallback();
        }
    }

    public final View.OnClickListener mCancelClick = this::onCancelClick;

    private void onCancelClick(View v) {
        if (isFastClick()) {
            return;
        }
        // Same debounce and disable as refuse; exceptions are caught one level down, in onCancel.
        v.setEnabled(false);
        onCancel();
        AvChatNotification.onCancel();
    }

    /**
     * A non-empty mLogStatus turns a cancel into onException carrying that status, for example
     * "call_fail" after a timeout.
     */
    private void cancelCallback() {
        if (mComingListener != null) {
            if (TextUtils.isEmpty(mLogStatus))
                mComingListener.onCancel();
            else
                mComingListener.onException(mLogStatus);
        }
    }

    /**
     * Returns early when HHActivityCompat.isDead reports mContext dead or no dialog exists.
     * Otherwise it dismisses a showing dialog and drops the reference.
     */
    private void closeTimeOutTip() {
        try {
            if (HHActivityCompat.isDead(mContext)) return;
            if (mTimeoutTip == null) return;
            if (mTimeoutTip.isShowing()) {
                mTimeoutTip.dismiss();
                mTimeoutTip = null;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Runs on LineUpTimer's Handler once the wait passes its limit. It reports onTimeout directly
     * rather than going through cancelCallback.
     */
    private void lineUpFinish() {
        stopVideoEngine();
        if (mComingListener != null)
            mComingListener.onTimeout();
    }

    /**
     * Runs on the Timer thread, so the dialog is posted to mHandler. A connected call never shows
     * it.
     */
    private void overTime() {
        if (mIsConnected) return;
        mHandler.post(this::showTimeOutTip);
    }

    /**
     * Turns a queue assignment into a real call: it records the doctor, leaves queue mode and
     * tells the listener, then dials the doctor's uuid with the stored order id. serviceTypeStatus
     * on the passed object is overwritten with "quanke".
     */
    private void prepareCall(HHDoctorInfo info) {
        if (info == null) return;
        info.serviceTypeStatus = "quanke";
        mDoctorIcon = info.photourl;
        mDoctorName = info.name;
        isLineUp.set(false);
        if (mComingListener != null)
            mComingListener.onLineUp(mOrderId, info);
        call(info.login.uuid, mOrderId);
    }

    public void call(long doctorUuid, String orderId) {
        // While mLogStatus is "phone_call" no call is placed and no timeout is armed.
        if (TextUtils.equals(mLogStatus, "phone_call")) {
            Logger.e("phone call");
            return;
        }
        // The watchdog is armed before call2, so an attempt that never resolves still reaches the
        // timeout dialog. The order id travels as the option's extendMessage.
        watchOverTime();
        AvChatNotification.onCalling();
        AVChatNotifyOption option = new AVChatNotifyOption();
        option.extendMessage = orderId;
        option.pushSound = "calling.mp3";
        AVChatManager.getInstance().call2(String.valueOf(doctorUuid), AVChatType.VIDEO, option, new AVChatCallback<AVChatData>() {
            @Override
            public void onException(Throwable e) {
                // Once the timeout dialog is up, the listener hears the outcome only through that
                // dialog's confirm path, not from this callback.
                if (isTimeOut()) return;
                InComingVM.this.stopWatchOverTime();
                errorTips("异常：" + e.getMessage());
                HHChatSoundPlayer.instance(mContext).stop();
                cancelCallback();
            }

            @Override
            public void onFailed(int code) {
                Logger.e("onFailed --->"+code);
                if (isTimeOut()) return;
                InComingVM.this.stopWatchOverTime();
                // Failure codes go straight to onFail, without a hang-up or ringtone stop; the
                // listener decides what follows.
                if (mComingListener != null)
                    mComingListener.onFail(code);
            }

            @Override
            public void onSuccess(AVChatData avChatData) {
                // Marking connected first means a watchdog run already in flight does nothing in
                // overTime or showTimeOutTip.
                mIsConnected = true;
                InComingVM.this.stopWatchOverTime();
                Logger.e("call onSuccess");
                AvChatNotification.onCallSuccess();
                mChatId = avChatData.getChatId();
                if (mComingListener != null)
                    mComingListener.onCallSuccess(avChatData);
            }
        });
    }

    /**
     * Reached from the timeout dialog's OK button. The status it sets makes the later
     * cancelCallback report onException. A call that has already connected is left alone.
     */
    protected void callFailAction() {
        if (mIsConnected) return;
        mLogStatus = "call_fail";
        onRefuse();
    }

    /**
     * Marks the call connected, which makes overTime, showTimeOutTip and callFailAction do
     * nothing.
     */
    protected void callSuccess() {
        mIsConnected = true;
    }

    /**
     * Counterpart of stopVideoEngine, which undoes these three steps in reverse order. Errors are
     * only logged.
     */
    protected void enableEngine() {
        try {
            AVChatManager.getInstance().enableRtc();
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public boolean expertCall() {
        return isExpertCall;
    }

    public long getChannelId() {
        return mChatId;
    }

    public String getIcon() {
        return mDoctorIcon;
    }

    public ObservableBoolean getLineUp() {
        return isLineUp;
    }

    public String getName() {
        return mDoctorName;
    }

    private final ObservableString mWaitInfo = new ObservableString("");

    public ObservableString getWaitInfo() {
        return mWaitInfo;
    }

    /**
     * Debounce of 300 ms measured from the last accepted click. For example, after a click
     * accepted at 1000, a click at 1200 is rejected without moving the mark, and one at 1350 is
     * accepted.
     */
    protected boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public boolean isLineUp() {
        return isLineUp.get();
    }

    public boolean isSend() {
        return isSend;
    }

    /**
     * An exception from isShowing counts as not timed out.
     */
    protected boolean isTimeOut() {
        try {
            return mTimeoutTip != null && mTimeoutTip.isShowing();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Accepts the chat identified by mChatId, so setChatData must run first. The engine is enabled
     * before accept2. An exception is reported as onFail(-100), and failure codes pass through
     * unchanged.
     */
    public void onAccept() {
        try {
            if (isFastClick()) {
                return;
            }
            AvChatNotification.onAccept();
            enableEngine();
            AVChatManager.getInstance().accept2(mChatId, new AVChatCallback<Void>() {
                @Override
                public void onException(Throwable e) {
                    Logger.e("accept onException" + e.getMessage());
                    if (mComingListener != null)
                        mComingListener.onFail(-100);
                }

                @Override
                public void onFailed(int code) {
                    Logger.e("accept failed" + code);
                    if (mComingListener != null)
                        mComingListener.onFail(code);
                }

                @Override
                public void onSuccess(Void aVoid) {
                    Logger.e("accept success");
                    if (mComingListener != null)
                        mComingListener.onAccept();
                }
            });
            // The ringtone stops as soon as accept2 is issued, before any result arrives.
            HHChatSoundPlayer.instance(mContext).stop();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void onAcceptResult() {
        dismissProgrss();
    }

    /**
     * Same as onRefuse, except that a throw still notifies the listener through cancelCallback.
     */
    public void onCancel() {
        try {
            onRefuse();
        } catch (Exception e) {
            Logger.e(e.toString());
            cancelCallback();
        }
    }

    /**
     * Every branch ends in cancelCallback. In queue mode no chat exists to hang up, so only the
     * queue timer and engine are stopped. Otherwise hangUp2 runs, and each of its three outcomes
     * plays the hang-up sound before notifying.
     */
    public void onRefuse() {
        stopWatchOverTime();
        if ( isLineUp.get() ) {
            cancelTimer();
            stopVideoEngine();
            cancelCallback();
        } else {
            cancelTimer();
            stopVideoEngine();
            AVChatManager.getInstance().hangUp2(mChatId, new AVChatCallback<Void>() {
                @Override
                public void onException(Throwable e) {
                    HHChatSoundPlayer.instance(mContext).playHangUp();
                    cancelCallback();
                }

                @Override
                public void onFailed(int code) {
                    HHChatSoundPlayer.instance(mContext).playHangUp();
                    cancelCallback();
                }

                @Override
                public void onSuccess(Void aVoid) {
                    HHChatSoundPlayer.instance(mContext).playHangUp();
                    cancelCallback();
                }
            });
        }
    }

    /**
     * Tears down and hangs up like onRefuse, but with no callback, no hang-up sound and no
     * listener notification.
     */
    public void onlyHangUp() {
        try {
            cancelTimer();
            stopVideoEngine();
            AVChatManager.getInstance().hangUp2(mChatId, null);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    protected void playSound() {
        HHChatSoundPlayer.instance(mContext).play(HHChatSoundPlayer.RingerTypeEnum.CONNECTING);
    }

    /**
     * Returns true when the content was a queue message, even one that was dropped. Any other
     * content returns false for the caller to handle.
     */
    public boolean receiveNotification(CustomNotification notification) {
        if (notification == null) return false;
        LineUpMessage message = new LineUpMessage(notification.getContent());
        if (message.isWaitInfo()) {
            Logger.e("get line up message info");
            // Waiting text is pushed into mWaitInfo for the view, whatever the current call state.
            mWaitInfo.set(message.getWaitMessage());
            return true;
        }
        if (message.isLineUp()) {
            // Only the first assignment is used; isOverLine stays set until resetOverLine.
            if (isOverLine) {
                Logger.e("now isOverLine,drop line up message");
                return true;
            }
            // A non-zero current chat id means a call is already live, so the assignment is
            // ignored.
            if ( AVChatManager.getInstance().getCurrentChatId() != 0 ) {
                Logger.e("now have chat,drop line up message");
                return true;
            }
            // The queue timeout is stopped before dialing so lineUpFinish cannot fire during the
            // call.
            cancelTimer();
            mOrderId = message.getOrderId();
            prepareCall(message.getDoctorInfo());
            isOverLine = true;
            return true;
        }
        return false;
    }

    /**
     * Detaches the listener; later results from AVChatManager, the timers or the dialog then hit
     * the null checks and go nowhere.
     */
    public void release() {
        mComingListener = null;
    }

    public void resetOverLine() {
        isOverLine = false;
    }

    public void setChatData(AVChatData data) {
        // Null data keeps the previous chat id.
        if (data != null)
            mChatId = data.getChatId();
    }

    public void setExpertCall() {
        isExpertCall = true;
    }

    public void setListener(InComingListener comingListener) {
        this.mComingListener = comingListener;
    }

    public void setLogStatus(String status) {
        mLogStatus = status;
    }

    /**
     * Stops the ringtone first, then the preview, video and RTC; each failure is only logged.
     */
    protected void stopVideoEngine() {
        try {
            HHChatSoundPlayer.instance(mContext).stop();
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Closes any timeout dialog and cancels the watchdog; repeated calls find nothing left to
     * stop.
     */
    public void stopWatchOverTime() {
        try {
            closeTimeOutTip();
            if (mTimer != null)
                mTimer.cancel();
            mTimer = null;
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Same doctor update as prepareCall, but without leaving queue mode or dialing.
     */
    public void updateDoctor(HHDoctorInfo doctor) {
        if (doctor == null) return;
        doctor.serviceTypeStatus = "quanke";
        mDoctorIcon = doctor.photourl;
        mDoctorName = doctor.name;
    }

    /**
     * One-shot run, WATCH_TIME after arming. A fresh Timer is made each time because a cancelled
     * Timer cannot be scheduled again, and stopping first keeps only one watchdog alive.
     */
    protected void watchOverTime() {
        stopWatchOverTime();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                overTime();
            }
        }, WATCH_TIME);
    }

    /**
     * Stops only the queue timer; the call watchdog is stopped by stopWatchOverTime.
     */
    private void cancelTimer() {
        if (mLineUpTimer != null) mLineUpTimer.cancel();
    }

    /**
     * Runs on mHandler, so a connection that lands between the watchdog firing and this post still
     * prevents the dialog. The dialog cannot be dismissed with back, so its OK button, leading to
     * callFailAction, is the only exit.
     */
    private void showTimeOutTip() {
        try {
            stopWatchOverTime();
            if (mIsConnected) return;
            mTimeoutTip = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.hh_error_tip_chat_connect_over_time)
                    .setPositiveButton(R.string.hh_sdk_ok, this::onTimeOutConfirm)
                    .setCancelable(false).show();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void onTimeOutConfirm(DialogInterface dialog, int which) {
        callFailAction();
    }
}
