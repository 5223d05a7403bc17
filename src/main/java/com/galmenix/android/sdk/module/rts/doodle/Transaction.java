/*
 * Parsed form of one drawing command: whether it starts, continues or ends a stroke, its point,
 * and the stroke's size class and color text. unpack builds a Transaction from a Command, and
 * getColor and getStrokeWidth turn the stored text and size class into paint values, with red and
 * a width of 6 as fallbacks.
 */
package com.galmenix.android.sdk.module.rts.doodle;

import android.graphics.Color;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.rts.command.Command;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class Transaction implements Serializable {

    // step: 1 start, 2 draw, 3 end
    public byte step = 1;
    /**
     * x and y stay 0 for "End" and for a "Start" whose first param is not "Curve".
     */
    public float x = 0;
    public float y = 0;
    private String color;

    // sizeStyle: 1 small, 2 middle, 3 large
    private int sizeStyle = 2;
    private byte style = 1;


    public interface ActionSize {
    }

    public interface ActionStyle {
    }

    public interface ActionStep {
    }

    public Transaction() {
    }

    /**
     * "Start" with first param "Curve" reads x and y from params 1 and 2, and size class and color
     * from params 3 and 4 only when there are more than four params, e.g.
     * ["Curve","10","20","3","#00FF00"] gives step 1 at (10, 20) with size 3. A null name, a
     * missing param or a bad number is logged and returns null; an unknown name keeps the default
     * step 1.
     */
    public static Transaction unpack(Command command) {
        try {
            Transaction transaction = new Transaction();
            String firstParam = null;
            if (command.param != null && !command.param.isEmpty()) {
                firstParam = command.param.get(0);
            }
            switch (command.command) {
                case "Start":
                    transaction.step = 1;
                    if (TextUtils.equals(firstParam, "Curve")) {
                        transaction.x = Float.parseFloat(command.param.get(1));
                        transaction.y = Float.parseFloat(command.param.get(2));
                        if (command.param.size() > 4) {
                            transaction.sizeStyle = Integer.parseInt(command.param.get(3));
                            transaction.color = command.param.get(4);
                        }
                    }
                    break;
                case "Curve":
                    transaction.step = 2;
                    transaction.x = Float.parseFloat(command.param.get(0));
                    transaction.y = Float.parseFloat(command.param.get(1));
                    break;
                case "End":
                    transaction.step = 3;
                    break;
            }
            return transaction;
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    public int getColor() {
        // Empty and unparseable color text both give red.
        if (TextUtils.isEmpty(color)) return Color.RED;
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            Logger.e("COLOR ERROR");
        }
        return Color.RED;
    }

    /**
     * Size class 1, 2 and 3 map to widths 3, 8 and 12; any other value gives 6.
     */
    public int getStrokeWidth() {
        int paintWidth;
        switch (sizeStyle) {
            case 2:
                paintWidth = 8;
                break;
            case 3:
                paintWidth = 12;
                break;
            case 1:
                paintWidth = 3;
                break;
            default:
                paintWidth = 6;
                break;
        }
        return paintWidth;
    }

    public Transaction(byte step, float x, float y) {
        this.step = step;
        this.x = x;
        this.y = y;
    }

}
