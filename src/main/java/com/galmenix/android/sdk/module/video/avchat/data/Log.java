/*
 * Posts call diagnostics to the server as fire-and-forget requests. Every public method fills a
 * parameter map keyed by orderId and hands it to send with a log path, and the reply is only
 * written to the logger. sendLog also remembers the application context and order id in static
 * fields. Those fields are the only way sendNimLog learns where to report, so sendNimLog does
 * nothing until sendLog has run once.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * Call diagnostics sent to the SDK server: network quality, call events and multi-call events.
 */
public class Log {
    /**
     * Set only by sendLog; keeping the application context avoids holding an Activity between
     * calls.
     */
    private static Context sContext;
    private static String sOrderId;

    public static class NetInfo {
        public int level;
        public boolean changeNet;
        public int netType;
        public int rtt;
        public int audioLostRate;
        public int videoLostRate;

        public NetInfo(int level) {
            this.level = level;
        }
    }

    public static void sendNetInfo(Context context, String orderId, NetInfo info) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("level", info.level);
        params.put("changeNet", info.changeNet);
        params.put("netType", info.netType);
        params.put("rtt", info.rtt);
        params.put("audioLostRate", info.audioLostRate);
        params.put("videoLostRate", info.videoLostRate);
        send(context, "/log/netInfo", params);
    }

    public static void sendLog(Context context, String orderId, String event, long doctorId, String chatId) {
        sContext = context.getApplicationContext();
        sOrderId = orderId;
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("event", event);
        params.put("doctorId", doctorId);
        params.put("chatId", chatId);
        send(context, "/log/event", params);
    }

    /**
     * Uses the same event path as sendLog but sends a free-text event with no doctor or chat id,
     * and leaves the remembered order unchanged.
     */
    public static void multiLog(Context context, String orderId, String message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("event", message);
        send(context, "/log/event", params);
    }

    /** Marks the end of a call in the log of the last order that sent one. */
    public static void sendNimLog() {
        if (sContext == null) return;
        // Reuses sendLog with doctor id 0 and a null chat id, so the remembered context and order
        // stay as they were.
        sendLog(sContext, sOrderId, "nim_log", 0, null);
    }

    private static void send(Context context, String path, HashMap<String, Object> params) {
        HHNetFetch.request(context, new LogConfig(path, params),
                (HHEmptyModel m) -> Logger.d("log sent"), error -> Logger.e("log failed"));
    }

    /**
     * Log requests reuse the comment request config with their own path, and print() returns false
     * for every one of them.
     */
    private static class LogConfig extends CommentDC.CommentConfig {
        LogConfig(String path, HashMap<String, Object> params) {
            super(path, params);
        }

        @Override
        public boolean print() {
            return false;
        }
    }
}
