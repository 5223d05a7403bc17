/*
 * Builds an ImageAction from a Command by matching its name. An unknown name returns null. Any
 * parse or index error, such as too few params or text that is not numeric, is logged and also
 * returns null, so callers must check for null.
 */
package com.galmenix.android.sdk.module.rts.widget.action;

import com.galmenix.android.sdk.module.rts.command.Command;
import com.orhanobut.logger.Logger;

import java.util.List;

public class ImageActionFactory {
    public static ImageAction create(Command command) {
        try {
            // A null command name throws inside the switch, and the catch turns that into a null
            // result.
            switch (command.command) {
                case "Rotate":
                    return createRotate(command.param);
                case "Zoom":
                    return createZoom(command.param);
                case "Move":
                    return createMove(command.param);
                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    private static ImageAction createRotate(List<String> param) {
        return new RotateAction(Float.parseFloat(param.get(0)));
    }

    private static ImageAction createZoom(List<String> param) {
        // Zoom params are ordered x, y, scale. The coordinates go through Integer.parseInt, so a
        // value like "12.5" makes the whole command null.
        float scale = Float.parseFloat(param.get(2));
        int x = Integer.parseInt(param.get(0));
        int y = Integer.parseInt(param.get(1));
        return new ZoomAction(x, y, scale);
    }

    private static ImageAction createMove(List<String> param) {
        int x = Integer.parseInt(param.get(0));
        int y = Integer.parseInt(param.get(1));
        return new MoveAction(x, y);
    }
}
