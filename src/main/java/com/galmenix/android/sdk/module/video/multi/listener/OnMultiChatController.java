/*
 * Defines the callback and command object for multi-party call control. Each ControlCommand
 * carries a State plus the channel, order, sender and doctor fields that the sender sets.
 */
package com.galmenix.android.sdk.module.video.multi.listener;

/**
 * Receives the signalling control events of a multi-party call.
 */
public interface OnMultiChatController {

    void onControlCommand(ControlCommand command);

    enum State {
        OTHER_CLIENT, CANCEL, JOIN, BUSY, START_NOTIFY_RECEIVED, TRANSFER
    }

    class ControlCommand {
        public State state;
        public String channelId;
        public long customChannelId;
        public String orderId;
        public String fromAccountId;
        public long doctorUuid;

        public ControlCommand(State state) {
            this.state = state;
        }
    }
}
