/*
 * Reports poor call network quality and network-type changes through Log.sendNetInfo, keyed by an
 * order or session id. Each instance counts its poor-quality reports, and only the second through
 * ninth are sent.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.orhanobut.logger.Logger;

public class NetQualityReport {
    private int mCount  = 0;
    private Context mContext;

    public NetQualityReport(Context context) {
        mContext = context;
    }

    public void netType(String orderId, int type) {
        // Level 0 with changeNet set marks a network switch, not a quality report.
        Log.NetInfo info = new Log.NetInfo(0);
        info.changeNet = true;
        info.netType = type;
        Log.sendNetInfo(mContext, orderId, info);
    }

    public void report(String sessionId, int level, AVChatNetworkStats stats) {
        // Levels below 2 count as acceptable and leave the counter untouched.
        if(level < 2) {
            Logger.e("net quality is ok");
            return ;
        }
        // The counter is never reset within an instance.
        mCount ++;
        if(mCount >= 10) return ;
        if(mCount == 1) {
            Logger.e("skip report in first");
            return ;
        }
        Log.NetInfo info = new Log.NetInfo(level);
        // A null stats still sends a report carrying only the level.
        if(stats != null) {
            info.rtt = stats.rtt;
            info.audioLostRate = stats.audioLostRate;
            info.videoLostRate = stats.videoLostRate;
        }
        Log.sendNetInfo(mContext, sessionId, info);
    }
}
