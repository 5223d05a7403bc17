/*
 * Serializable carrier for a command name, its string parameters and an order id.
 */
package com.galmenix.android.sdk.module.rts.command;

import java.io.Serializable;
import java.util.List;

public class Command implements Serializable {

    public List<String> param;
    public String command;
    public String orderId;
}
