/*
 * Accepts incoming NIM calls by looking up the calling doctor's details and then opening the call
 * screen through CallLauncher. The static accept posts work to the main handler after 200 ms and
 * reposts it for as long as the main task is still launching. The instance path checks the
 * interception flag and the AvChatObserver call and incoming locks, sets the incoming lock before
 * the asynchronous lookup and releases it in the lookup callback. autoAccept skips those locks,
 * starts and accepts the call directly, and reports failure as code -8.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.Context;
import android.widget.Toast;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.module.common.AppHandlers;
import com.galmenix.android.sdk.module.innovation.InnovationConfig;
import com.galmenix.android.sdk.module.innovation.listener.OpenObservers;
import com.galmenix.android.sdk.module.video.avchat.data.DoctorDetailDC;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.call.CallLauncher;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

public class HHAvChatReceiver {

    /**
     * Created lazily and reused; its mData is read after a successful lookup.
     */
    private DoctorDetailDC mDoctorDetail;
    private Context mContext;
    private static HHAvChatReceiver instance;

    /**
     * The singleton keeps the context of whichever caller creates it first; contexts passed to
     * later getInstance calls are ignored.
     */
    private HHAvChatReceiver(Context context) {
        mContext = context;
    }

    private DoctorDetailDC getDoctorDetail() {
        if (mDoctorDetail == null) {
            mDoctorDetail = new DoctorDetailDC(mContext);
        }
        return mDoctorDetail;
    }

    /**
     * While the main task is launching this goes back through accept, so dispatch retries every
     * 200 ms until launching ends.
     */
    private static void dispatchAccept(Context context, AVChatData data) {
        if (!HHDoctor.isMainTaskLaunching()) {
            getInstance(context).accept(data);
        } else {
            accept(context, data);
        }
    }

    public static void accept(final Context context, final AVChatData data) {
        AppHandlers.getMainHandler(context).postDelayed(() -> dispatchAccept(context, data), 200);
    }

    /**
     * Null data reports failure -8; otherwise data.getAccount() must parse as a long, or parseLong
     * throws.
     */
    private void acceptForSound(AVChatData data) {
        if (data == null) {
            AvChatNotification.onFail(-8);
            return;
        }
        getDoctorDetail().simpleDetail(Long.parseLong(data.getAccount()), data.getExtra(),
                (success, info) -> onAutoAcceptDetail(data, success, info));
    }

    public static void autoAccept(Context context, AVChatData data) {
        getInstance(context).acceptForSound(data);
    }

    /**
     * Success hands the looked-up doctor to CallLauncher to start and accept in one step; failure
     * shows the lookup's message and reports -8.
     */
    private void onAutoAcceptDetail(AVChatData data, boolean success, String info) {
        if (success) {
            CallLauncher.startCallAndAccept(mContext, data.getExtra(), getDoctorDetail().mData, data);
        } else {
            Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
            AvChatNotification.onFail(-8);
        }
    }

    public static HHAvChatReceiver getInstance(Context context) {
        synchronized (HHAvChatReceiver.class) {
            if (instance == null) {
                instance = new HHAvChatReceiver(context);
            }
            return instance;
        }
    }

    /**
     * Interception takes priority and bypasses both locks. Otherwise the call is dropped silently
     * while a call or another incoming call is active, and localIncoming is set before the lookup
     * so an incoming call that arrives during it is dropped too.
     */
    private void accept(AVChatData data) {
        Logger.e("accept --->");
        if (data == null) {
            return;
        }
        if (InnovationConfig.interceptInComing) {
            OpenObservers.sendInComing(data);
        } else {
            if (AvChatObserver.getInstance().isCall()) {
                return;
            }
            if (AvChatObserver.getInstance().isInComing()) {
                Logger.e("now is incoming,do return");
                return;
            }
            AvChatObserver.getInstance().localIncoming();
            getDoctorDetail().simpleDetail(Long.parseLong(data.getAccount()), data.getExtra(),
                    (success, info) -> onAcceptDetail(data, success, info));
        }
    }

    /**
     * The incoming lock is released on every branch: after a successful launch, after a failed
     * lookup, and early when a call is already running.
     */
    private void onAcceptDetail(AVChatData data, boolean success, String info) {
        if (success) {
            // A call may have started while the lookup was running, so the check is repeated
            // before launching.
            if (AvChatObserver.getInstance().isCall()) {
                AvChatObserver.getInstance().unlockInComing();
                return;
            }
            CallLauncher.startCall(mContext, data.getExtra(), getDoctorDetail().mData, data);
        } else {
            Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
        }
        AvChatObserver.getInstance().unlockInComing();
    }
}
