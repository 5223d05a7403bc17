// Stand-in for NetEase NIM AV chat's AVChatControlEvent: a control command on a chat.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent {
    private final long mChatId;
    private final String mAccount;
    private final byte mCommand;

    public AVChatControlEvent(long chatId, String account, byte command) {
        mChatId = chatId;
        mAccount = account;
        mCommand = command;
    }

    public long getChatId() {
        return mChatId;
    }

    public String getAccount() {
        return mAccount;
    }

    public byte getControlCommand() {
        return mCommand;
    }
}
