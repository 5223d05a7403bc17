package com.brimetor.common.http;

/**
 * CommonHttpUtil 请求的回调：应答 data 的 code、msg 与 info（每项为字符串或 JSON 文本）；网络或格式错误时 code 为 -1
 */
public interface HttpCallback {

    /**
     * Called for errors too. info is never null but may be empty.
     */
    void onSuccess(int code, String msg, String[] info);
}
