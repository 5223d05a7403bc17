/*
 * Routes signalling control commands to the activity's view model and views. A command from
 * another client is matched by signalling channel id. Every other state acts only when chatVM
 * exists and the order id matches the current chat.
 */
package com.galmenix.android.sdk.module.video.multi;

import android.text.TextUtils;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.multi.listener.OnMultiChatController;
import com.orhanobut.logger.Logger;

class MultiChatController implements OnMultiChatController {
    /**
     * Reads the activity's package-visible chatVM, hearerView and incomingView fields directly.
     */
    final HHMultiChatAct activity;

    MultiChatController(HHMultiChatAct act) {
        activity = act;
    }

    @Override
    public void onControlCommand(ControlCommand command) {
        // OTHER_CLIENT is matched by signalling channel id rather than order id, and it never falls
        // through to the order-id switch.
        if (command.state == State.OTHER_CLIENT && activity.chatVM != null) {
            if (activity.chatVM.sameSignallingChannelId(command.channelId)) {
                Logger.e("find in same channel,do close");
                activity.chatVM.otherClient();
            }
            return;
        }
        // States without a case here are ignored, as are commands for another order.
        if (activity.chatVM != null && activity.chatVM.sameChat(command.orderId)) {
            switch (command.state) {
                case CANCEL:
                    activity.chatVM.cancelCommand();
                    break;
                case BUSY:
                    // With the doctor present, the hearer is labelled busy and a tip is shown,
                    // using an empty name when none is known. Before the doctor joins, the whole
                    // call is marked busy.
                    if (activity.chatVM.doctorIsInRoom()) {
                        String name = activity.chatVM.getHearerName();
                        if (TextUtils.isEmpty(name)) name = "";
                        activity.hearerView.setHangup(activity.getString(R.string.hh_multi_hearer_state_title_busy, name));
                        activity.errorTips(activity.getString(R.string.hh_multi_hearer_state_title_busy_tips, name));
                    } else activity.chatVM.busy();
                    break;
                case TRANSFER:
                    activity.chatVM.doTransfer(command);
                    break;
                case START_NOTIFY_RECEIVED:
                    // incomingView may still be null if a command arrives before the views are
                    // assigned.
                    if (activity.incomingView != null) {
                        activity.incomingView.callingUI();
                    }
                    activity.chatVM.cancelWatchTime();
                    break;
            }
        }
    }
}
