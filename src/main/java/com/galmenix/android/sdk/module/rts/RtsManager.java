/*
 * Keeps a single static RtsController and forwards each parsed signalling event to it. Events that
 * arrive while no controller is registered, or whose custom info does not parse, are dropped.
 */
package com.galmenix.android.sdk.module.rts;

import com.galmenix.android.sdk.module.rts.command.Command;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.orhanobut.logger.Logger;

/**
 * Process-wide entry of the whiteboard ('Rts') signalling: hands invites, commands and the close
 * to the RtsController of the running call screen.
 */
public class RtsManager {
    private static RtsController sController;

    static void register(RtsController controller, boolean register) {
        // Unregistering clears the slot only when it still holds the same controller, so an old
        // screen releasing after a new one has registered does not cut the new one off.
        if (register) sController = controller;
        else if (sController == controller) sController = null;
    }

    public static void handleRtsInvite(ChannelCommonEvent event) {
        Command command = parse(event.getCustomInfo());
        if (sController == null || command == null) {
            Logger.e("rts invite dropped");
            return;
        }
        // The event's channel id becomes the channel that the controller joins.
        sController.open(event.getChannelBaseInfo().getChannelId(), command);
    }

    public static void handleCommand(ChannelCommonEvent event) {
        Command command = parse(event.getCustomInfo());
        // Commands are dropped without a log when no controller is registered or parsing fails.
        if (sController != null && command != null) sController.perform(command);
    }

    public static void stop() {
        if (sController != null) sController.close();
    }

    private static Command parse(String json) {
        try {
            // A new Gson is used on each call; malformed JSON is caught and logged and gives null,
            // so the caller drops the event.
            return new Gson().fromJson(json, Command.class);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }
}
