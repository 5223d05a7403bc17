// Stand-in for NetEase NIM AV chat's AVChatData: one call (chat id, other account, extra = order id).
package com.netease.nimlib.sdk.avchat.model;

import java.io.Serializable;

public class AVChatData implements Serializable {
    private final long mChatId;
    private final String mAccount;
    private final String mExtra;

    public AVChatData(long chatId, String account, String extra) {
        mChatId = chatId;
        mAccount = account;
        mExtra = extra;
    }

    public long getChatId() {
        return mChatId;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getExtra() {
        return mExtra;
    }
}
