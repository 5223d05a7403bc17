/*
 * Static entry points that open either the one-to-one call screen (HHAvChatAct) or the multi-party
 * screen (HHMultiChatAct) in a new task. Each one first calls AvChatObserver.unlockCall and then
 * builds its Intent through one of two builders. The builders attach the order id, the doctor, and
 * the chat data or hearer, plus a SOURCE value. As a side effect they feed the order id and the
 * doctor's name and photo to AvChatNotification. Any exception is logged and unlockCall is called
 * again; nothing is rethrown to the caller.
 */
package com.galmenix.android.sdk.module.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.user.HHOverHearer;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatAct;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatConfig;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.multi.HHMultiChatAct;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

public class CallLauncher {
    /**
     * Same as startCall plus an "accept" extra set to true; the closing warning is logged whether
     * or not the start succeeded.
     */
    public static void startCallAndAccept(Context context, String orderID, HHDoctorInfo doctor, AVChatData data) {
        try {
            AvChatObserver.getInstance().unlockCall();
            Intent intent = buildCallIntent(context, orderID, doctor, HHAvChatConfig.Source.CALLING, data);
            intent.putExtra("accept", true);
            // setFlags replaces any earlier flags; NEW_TASK is required when the context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(e.toString());
            AvChatObserver.getInstance().unlockCall();
        }
        Logger.w("start new call act and accept");
    }

    public static void startCall(Context context, String orderID, HHDoctorInfo doctor, AVChatData data) {
        try {
            AvChatObserver.getInstance().unlockCall();
            Intent intent = buildCallIntent(context, orderID, doctor, HHAvChatConfig.Source.CALLING, data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(e.toString());
            AvChatObserver.getInstance().unlockCall();
        }
    }

    /**
     * Same arguments as startMultiCall, but it tags the screen with SENDING rather than CALLING.
     */
    public static void startHearerCall(Context context, String orderID, HHDoctorInfo doctor, HHOverHearer hearer) {
        try {
            AvChatObserver.getInstance().unlockCall();
            Intent intent = buildMultiCallIntent(context, orderID, doctor, HHAvChatConfig.Source.SENDING, hearer);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            AvChatObserver.getInstance().unlockCall();
        }
    }

    public static void startQuankeCall(Context context, String orderID, HHDoctorInfo doctor) {
        try {
            AvChatObserver.getInstance().unlockCall();
            // This overwrites serviceTypeStatus on the caller's own doctor object; a null doctor
            // throws here and goes straight to the catch.
            doctor.serviceTypeStatus = "quanke";
            Intent intent = buildCallIntent(context, orderID, doctor, HHAvChatConfig.Source.SENDING, null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Logger.w("start call act");
        } catch (Exception e) {
            Logger.e(e.toString());
            AvChatObserver.getInstance().unlockCall();
        }
    }

    public static void startMultiCall(Context context, String orderID, HHDoctorInfo doctor, HHOverHearer hearer) {
        try {
            Logger.e("now start multi_call activity");
            AvChatObserver.getInstance().unlockCall();
            Intent intent = buildMultiCallIntent(context, orderID, doctor, HHAvChatConfig.Source.CALLING, hearer);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            AvChatObserver.getInstance().unlockCall();
        }
    }

    /**
     * Only the order id is passed, so no DOCTOR or CHAT_DATA extra is set and no doctor is loaded
     * into the notification.
     */
    public static void startCallByOrder(Context context, String orderID) {
        try {
            AvChatObserver.getInstance().unlockCall();
            Intent intent = buildCallIntent(context, orderID, null, HHAvChatConfig.Source.SENDING, null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(e.toString());
            AvChatObserver.getInstance().unlockCall();
        }
    }

    /**
     * Optional inputs become extras only when present, so the receiving screen must treat
     * ORDER_ID, CHAT_DATA and DOCTOR as possibly absent; SOURCE is set in every case.
     */
    private static Intent buildCallIntent(Context context,
                                          String orderID,
                                          HHDoctorInfo info,
                                          int source,
                                          AVChatData data) {
        Intent intent = new Intent(context, HHAvChatAct.class);
        if (!TextUtils.isEmpty(orderID)) {
            intent.putExtra("ORDER_ID", orderID);
            // The notification is started only when an order id exists, before the activity itself
            // launches.
            AvChatNotification.onStart(orderID);
        }
        if (data != null) {
            intent.putExtra("CHAT_DATA", data);
        }
        if (info != null) {
            intent.putExtra("DOCTOR", info);
            // Only the name and photo URL are copied into the HHCallInfo used by the notification.
            HHCallInfo callInfo = new HHCallInfo();
            callInfo.doctorName = info.name;
            callInfo.photoUrl = info.photourl;
            AvChatNotification.loadDoctor(callInfo);
        }
        intent.putExtra("SOURCE", source);
        return intent;
    }

    private static Intent buildMultiCallIntent(Context context,
                                               String orderID,
                                               HHDoctorInfo doctor,
                                               int source,
                                               HHOverHearer hearer) {
        // Mirrors buildCallIntent but targets HHMultiChatAct and carries OVER_HEARER in place of
        // CHAT_DATA.
        Intent intent = new Intent(context, HHMultiChatAct.class);
        if (!TextUtils.isEmpty(orderID)) {
            intent.putExtra("ORDER_ID", orderID);
            AvChatNotification.onStart(orderID);
        }
        if (hearer != null) {
            intent.putExtra("OVER_HEARER", hearer);
        }

        if (doctor != null) {
            intent.putExtra("DOCTOR", doctor);
            HHCallInfo callInfo = new HHCallInfo();
            callInfo.doctorName = doctor.name;
            callInfo.photoUrl = doctor.photourl;
            AvChatNotification.loadDoctor(callInfo);
        }
        intent.putExtra("SOURCE", source);
        return intent;
    }

}
