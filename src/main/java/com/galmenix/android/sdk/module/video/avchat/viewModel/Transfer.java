/*
 * Holds a call-transfer message decoded by Gson into the private TransferModel, copying its fields
 * and deriving two flags from its command string. The plain-transfer flag is fixed when the object
 * is built, while the agent-transfer flag is recomputed from the stored command on each call.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Parsed from a JSON message; an empty or unparsable-to-null string leaves every field at its
 * default, so isTransfer and isAgentTransfer are both false and transUuid is 0.
 */
class Transfer {
    private static final String TRANSFER = "transfer";
    private static final String AGENT_TRANSFER = "agent_transfer";
    private long transUuid;
    private String orderId;
    private boolean isTransfer;
    private String command;
    private String deptId;

    Transfer(String json) {
        if (!TextUtils.isEmpty(json)) {
            TransferModel model = new Gson().fromJson(json, TransferModel.class);
            if (model != null) {
                // The match is exact and case-sensitive, and a missing (null) command gives false.
                isTransfer = TextUtils.equals(model.command, TRANSFER);
                transUuid = model.transUuid;
                orderId = model.orderId;
                command = model.command;
                deptId = model.deptId;
            }
        }
    }

    boolean isTransfer() {
        return isTransfer;
    }

    long getTransUuid() {
        return transUuid;
    }

    boolean isAgentTransfer() {
        return TextUtils.equals(command, AGENT_TRANSFER);
    }

    String getDeptId() {
        return deptId;
    }

    String getOrderId() {
        // Replaces a null or empty orderId with "" on first read, so this getter never returns
        // null.
        if (TextUtils.isEmpty(orderId)) orderId = "";
        return orderId;
    }

    private class TransferModel implements Serializable {
        long transUuid;
        String deptId;
        String orderId;
        String command;
    }
}
