/*
 * Receives signalling channel events from the NIM client and routes them to the call-invite
 * manager, RtsManager and an optional controller. observeEvents subscribes three observers: online
 * events go one at a time through dispatchEvent, offline batches go through handleEventList, and
 * both end in handleEvent, which switches on the event type. Each event's custom info is JSON
 * parsed with Gson into CallCustomInfo or SignallingCustomEvent, and its signalingType chooses
 * between the multi-party video path and the Rts path. The controller is shared state set by
 * setController, and every controller call is skipped while it is null.
 */
package com.galmenix.android.sdk.module.signalling;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.module.rts.RtsManager;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.receiver.PhoneCallStateObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiChatController;
import com.galmenix.android.sdk.module.video.multi.viewModel.MultiCallInviteManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avsignalling.SignallingServiceObserver;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.InvitedEvent;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class SignallingObserver {

    private Context context;
    /**
     * Kept as fields so observeEvents passes the same observer instances to the SDK when it
     * subscribes and when it unsubscribes.
     */
    private Observer<ChannelCommonEvent> onlineObserver = event -> SignallingObserver.this.dispatchEvent(event);
    private Observer<ArrayList<ChannelCommonEvent>> offlineObserver = events -> SignallingObserver.this.handleEventList(events);
    private OnMultiChatController controller;

    /**
     * 另一端对邀请做出回应时的通知
     */
    private Observer<InviteAckEvent> otherClientObserver = new Observer<InviteAckEvent>() {
        @Override
        public void onEvent(InviteAckEvent inviteAckEvent) {
            Logger.e("receiver other notification");
            if (controller != null) {
                OnMultiChatController.ControlCommand command = new OnMultiChatController.ControlCommand(
                        OnMultiChatController.State.OTHER_CLIENT
                );
                command.channelId = inviteAckEvent.getChannelBaseInfo().getChannelId();
                controller.onControlCommand(command);
            }
        }
    };

    private static SignallingObserver instance;

    /**
     * Creates the single instance lazily under the class lock; the context from the first call is
     * kept, and contexts passed in later calls are ignored.
     */
    public static SignallingObserver getInstance(Context context) {
        synchronized (SignallingObserver.class) {
            if (instance == null) {
                instance = new SignallingObserver(context);
            }
            return instance;
        }
    }

    private SignallingObserver(Context context) {
        this.context = context;
    }

    /**
     * Passing register=false clears the controller whatever is passed, so events after that only
     * reach the invite manager and RtsManager.
     */
    public void setController(OnMultiChatController controller, boolean register) {
        if (register) {
            this.controller = controller;
        } else {
            this.controller = null;
        }
    }

    /**
     * Passing true subscribes all three observers and false unsubscribes them, so calls should be
     * paired with matching flag values.
     */
    public void observeEvents(boolean register) {
        NIMClient.getService(SignallingServiceObserver.class).observeOnlineNotification(onlineObserver, register);
        NIMClient.getService(SignallingServiceObserver.class).observeOfflineNotification(offlineObserver, register);
        NIMClient.getService(SignallingServiceObserver.class).observeOtherClientInviteAckNotification(otherClientObserver, register);
    }

    /**
     * Logs and swallows any exception, so handling an online notification never throws back into
     * the SDK callback.
     */
    private void dispatchEvent(ChannelCommonEvent event) {
        try {
            handleEvent(event);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * JOIN and CANCEL_INVITE build their commands through buildCommand, CONTROL and CLOSE read the
     * custom JSON themselves, and REJECT and any unlisted type are only logged.
     */
    private void handleEvent(ChannelCommonEvent event) {
        SignallingEventType eventType = event.getEventType();
        switch (eventType) {
            case INVITE:
                handleInviteEvent(event);
                break;
            case REJECT:
                //被叫拒绝
                Logger.e("Signalling:get REJECT event");
                break;
            case CANCEL_INVITE:
                //主叫取消
                Logger.e("get cancel invite message");
                // The invite manager hears of the cancellation before the controller does, and it
                // hears of it even when no controller is set.
                MultiCallInviteManager.getInstance(context).onChannelCancel(event);
                if (controller != null) {
                    controller.onControlCommand(buildCancelCommand(event));
                }
                break;
            case JOIN:
                Logger.e("Signalling:get JOIN event");
                if (controller != null) {
                    controller.onControlCommand(buildCommand(event, OnMultiChatController.State.JOIN));
                }
                break;
            case CONTROL:
                Logger.e("Signalling:get custom info:" + event.getCustomInfo());
                handleControlEvent(event);
                break;
            case CLOSE:
                Logger.e("Signalling: CLOSE  get custom info:" + event.getCustomInfo());
                handleCloseEvent(event);
                break;
            default:
                Logger.e("get online observer --->" + eventType.name());
                break;
        }
    }

    /**
     * Only Rts channels react to CLOSE; missing or unparsable custom info gives a null type, which
     * TextUtils.equals treats as no match.
     */
    private void handleCloseEvent(ChannelCommonEvent event) {
        if (TextUtils.equals(getSignalingType(event), "Rts")) {
            RtsManager.stop();
        }
    }

    /**
     * Returns null when the info is empty, cannot be parsed or has no signalingType.
     */
    private String getSignalingType(ChannelCommonEvent event) {
        try {
            CallCustomInfo info = parseCallInfo(event.getCustomInfo());
            if (info != null) {
                return info.signalingType;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    private OnMultiChatController.ControlCommand buildCancelCommand(ChannelCommonEvent event) {
        return buildCommand(event, OnMultiChatController.State.CANCEL);
    }

    /**
     * When the custom info is absent or not valid JSON, parseCallInfo returns null and the command
     * carries only the state and the sender account; otherwise the channel and order ids are
     * copied from the JSON.
     */
    private OnMultiChatController.ControlCommand buildCommand(ChannelCommonEvent event, OnMultiChatController.State state) {
        OnMultiChatController.ControlCommand command = new OnMultiChatController.ControlCommand(state);
        CallCustomInfo info = parseCallInfo(event.getCustomInfo());
        if (info != null) {
            command.customChannelId = info.channelId;
            command.orderId = info.orderId;
        }
        command.fromAccountId = event.getFromAccountId();
        return command;
    }

    /**
     * Null or empty lists are ignored. A single try wraps the whole loop, so an exception escaping
     * one event's handling skips the events after it in the batch.
     */
    private void handleEventList(ArrayList<ChannelCommonEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            for (ChannelCommonEvent event : events) {
                handleEvent(event);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Known command strings map to controller states. Any other command is forwarded to RtsManager
     * only when signalingType is Rts, and in that case no controller command is built. For
     * example, custom info whose command is "TRANSFER" yields a TRANSFER command with the order
     * id, sender, doctorUuid and channel id copied in.
     */
    private void handleControlEvent(ChannelCommonEvent event) {
        try {
            Gson gson = new Gson();
            SignallingCustomEvent customEvent = gson.fromJson(event.getCustomInfo(), SignallingCustomEvent.class);
            if (customEvent == null) {
                return;
            }
            OnMultiChatController.ControlCommand command = null;
            switch (customEvent.command) {
                case "kNIMTagControlBusyLine":
                    command = new OnMultiChatController.ControlCommand(OnMultiChatController.State.BUSY);
                    break;
                case "kNIMTagControlReceiveStartNotifyFeedback":
                    command = new OnMultiChatController.ControlCommand(OnMultiChatController.State.START_NOTIFY_RECEIVED);
                    break;
                case "CANCEL_INVITE":
                    command = new OnMultiChatController.ControlCommand(OnMultiChatController.State.CANCEL);
                    break;
                case "TRANSFER":
                    command = new OnMultiChatController.ControlCommand(OnMultiChatController.State.TRANSFER);
                    break;
                default:
                    if (TextUtils.equals(customEvent.signalingType, "Rts")) {
                        Logger.e("SignallingObserver:  rts");
                        RtsManager.handleCommand(event);
                    }
                    break;
            }
            // Fields are filled only when a command was built and a controller exists, so both
            // unknown commands and an absent controller end here with nothing sent.
            if (command != null && controller != null) {
                command.orderId = customEvent.orderId;
                command.fromAccountId = event.getFromAccountId();
                command.doctorUuid = customEvent.doctorUuid;
                command.channelId = event.getChannelBaseInfo().getChannelId();
                controller.onControlCommand(command);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }


    /**
     * Invites with no parsable info or no signalingType are ignored. MultiVChat invites go to the
     * busy check, Rts invites go straight to RtsManager, and any other type is dropped.
     */
    private void handleInviteEvent(ChannelCommonEvent event) {
        try {
            Logger.e("get Invite message  ---->info=" + event.getCustomInfo());
            CallCustomInfo info = parseCallInfo(event.getCustomInfo());
            if (info == null || TextUtils.isEmpty(info.signalingType)) return;
            switch (info.signalingType) {
                case "MultiVChat":
                    processInvite(event, info);
                    break;
                case "Rts":
                    handleRtsEvent(event);
                    break;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void handleRtsEvent(ChannelCommonEvent event) {
        RtsManager.handleRtsInvite(event);
    }

    private void processInvite(ChannelCommonEvent event, CallCustomInfo info) {
        // The device counts as busy if there is an active phone call, an ongoing AV chat (non-zero
        // chat id), a call flagged by AvChatObserver, or an invite still being checked. In that
        // case the caller gets a busy-line refusal carrying the order and channel ids, and the
        // invite is not queued.
        if (PhoneCallStateObserver.getInstance().getPhoneCallState() != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                || AVChatManager.getInstance().getCurrentChatId() != 0
                || AvChatObserver.getInstance().isCall()
                || MultiCallInviteManager.getInstance(context).isChecking()) {
            //正在通话或处理邀请，则拒绝
            Logger.e("drop Invite message");
            SignallingManager.sendBusyLineRefuse(info.orderId, event.getChannelBaseInfo().getChannelId(), event.getFromAccountId());
            Log.multiLog(context, info.orderId, "busy!! have task");
            return;
        }
        // Otherwise the invite goes to MultiCallInviteManager for delayed posting, which takes the
        // InvitedEvent subtype.
        InvitedEvent inviteEvent = (InvitedEvent) event;
        MultiCallInviteManager.postInviteDelayed(context, inviteEvent);
    }

    /**
     * Returns null for empty input or any parse failure, so callers only need a null check.
     */
    public static CallCustomInfo parseCallInfo(String info) {
        try {
            if (!TextUtils.isEmpty(info)) {
                Gson gson = new Gson();
                return gson.fromJson(info, CallCustomInfo.class);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }
}
