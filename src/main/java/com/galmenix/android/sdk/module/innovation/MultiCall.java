/*
 * Static entry points for signalling registration and outgoing calls. Both call overloads end in
 * the HHOverHearer version. That version refuses to start while the call lock is held or a NIM
 * chat id is active. It also requires a stored user uuid, and only then locks the call and hands
 * the call type code and user to CallFlow.
 */
package com.galmenix.android.sdk.module.innovation;

import android.content.Context;
import android.util.Log;

import com.galmenix.android.sdk.module.callflow.CallFlow;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.module.signalling.SignallingObserver;
import com.galmenix.android.sdk.module.user.HHOverHearer;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.multi.data.HHInviteUser;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class MultiCall implements Serializable {

    /**
     * 是否注册监听
     * */
    public static void register(Context context, boolean listen) {
        // Forwards the flag unchanged to SignallingObserver.observeEvents.
        SignallingObserver.getInstance(context).observeEvents(listen);
    }

    /**
     * 用被邀请用户的信息发起呼叫
     */
    public static void call(Context context, CallType callType, HHInviteUser invite) {
        // Copies the invitee's nickname, photo URL and user token onto a new HHOverHearer; its
        // other fields keep their defaults.
        HHOverHearer callReq = new HHOverHearer();
        callReq.name = invite.nickName;
        callReq.photourl = invite.photoUrl;
        callReq.userToken = invite.userToken;
        call(context, callType, callReq);
    }

    public static void call(Context context, CallType callType, HHOverHearer callReq) {
        // Either check means busy: the local call flag, or a current AVChat id other than 0.
        if (AvChatObserver.getInstance().isCall() ||
                AVChatManager.getInstance().getCurrentChatId() != 0) {
            Log.e("HHDoctor", "is in call,do return");
            Logger.w("is in call,do return");
        } else if (UserSession.hasUserUuid(context)) {
            // The lock is taken before the flow starts, so another call made meanwhile is refused
            // by the check above.
            AvChatObserver.getInstance().lockCall();
            CallFlow.create(context).startCallWithOverHearer(callType.getCode(), callReq);
        } else {
            // Without a user uuid the call is dropped with only this log line; the caller gets no
            // result.
            Logger.e("not user uuid ,can not call");
        }
    }

}
