/*
 * Answers an incoming audio/video call once SDK initialisation has finished and the call data is
 * present, whichever happens last. accept registers the caller's listener, puts a callback in the
 * shared AvChatObserver, shows a progress dialog and starts InitLoader. If init succeeds and
 * ObserveIncoming already holds data, the call is accepted at once; otherwise a 5000 ms timeout is
 * armed and a later doNotify triggers the accept. Accepting cancels the timeout and releases the
 * stored data, while a timeout or init failure clears the callback and reports a failure code
 * through AvChatNotification.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

import android.content.Context;
import android.util.Log;

import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.module.common.AppHandlers;
import com.galmenix.android.sdk.module.init.InitLoader;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatReceiver;
import com.galmenix.android.sdk.module.video.avchat.ObserveIncoming;
import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;
import com.galmenix.android.sdk.utils.HHActivityCompat;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

public class Accept {
    private static final String TAG = "HHSDK";
    /**
     * Milliseconds to wait after a successful init for call data before doError reports -6.
     */
    private static final long CONNECT_TIME = 5000;
    private Context mContext;
    /**
     * Until init succeeds this stays false and observer notifications are ignored; the init
     * callback then checks for data itself.
     */
    private boolean isLogin;
    private HHTipDialog mHud;

    private Accept(Context context) {
        mContext = context;
    }

    /**
     * Runs when the timeout fires; clearing the callback means a late notification can no longer
     * accept the call.
     */
    private void doError() {
        dismissProgress();
        AvChatObserver.getInstance().clear();
        AvChatNotification.onFail(-6);
    }

    private void onInitResult(boolean success, String error) {
        if (success) {
            isLogin = true;
            if (!doForAccept()) {
                AppHandlers.getMainHandler(mContext).postDelayed(mErrorTask, CONNECT_TIME);
            }
        } else {
            Log.e(TAG, error);
            // Init failure drops the observer and the progress dialog, then reports -5.
            dismissProgress();
            AvChatObserver.getInstance().clear();
            AvChatNotification.onFail(-5);
        }
    }

    /**
     * The same Runnable instance is posted and later removed, so removeCallbacks in doForAccept
     * cancels exactly this timeout.
     */
    private Runnable mErrorTask = () -> doError();


    public static void accept(Context context, HHCallListener listener) {
        Accept accept = new Accept(context);
        accept.doAccept(listener);
    }

    private void doAccept(HHCallListener listener) {
        //收到来电通知时，仅在已登录后接听
        AvChatNotification.addListener(listener);
        AvChatObserver.getInstance().addObserver(() -> acceptIfLoggedIn());
        showProgress();
        InitLoader loader = new InitLoader(mContext, (success, error) -> {
            onInitResult(success, error);
        });
        loader.start();
    }

    private void acceptIfLoggedIn() {
        if (isLogin)
            doForAccept();
    }

    /**
     * Returns false with no side effects when no call data has arrived yet, so the caller can arm
     * the timeout; when it returns true, the timeout has been cancelled before the call is
     * accepted.
     */
    private boolean doForAccept() {
        AVChatData data = ObserveIncoming.getInstance(mContext).getAvData();
        if (data == null) return false;
        dismissProgress();
        AppHandlers.getMainHandler(mContext).removeCallbacks(mErrorTask);
        HHAvChatReceiver.autoAccept(mContext, data);
        ObserveIncoming.getInstance(mContext).release();
        return true;
    }

    private void showProgress() {
        try {
            if (mHud == null)
                createHud();
            if (mHud.isShowing())
                return;
            mHud.show();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }


    private void createHud() {
        mHud = new HHTipDialog.Builder(mContext)
                .setIconType(1)
                .create();
        mHud.setCancelable(true);
    }

    private void dismissProgress() {
        try {
            if (HHActivityCompat.isDead(mContext))
                return;
            if (mHud != null) {
                mHud.dismiss();
                mHud = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
