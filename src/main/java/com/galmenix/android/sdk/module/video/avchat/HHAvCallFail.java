/*
 * Maps a call failure code to a user-facing string resource, closing the AV engine through
 * AvChatSetting.close on each lookup first. A caller that only wants the message still tears down
 * video and RTC.
 */
package com.galmenix.android.sdk.module.video.avchat;

import com.galmenix.android.sdk.R;

public class HHAvCallFail {

    /**
     * For example, 408 returns hh_av_call_error_timeout and 9103 returns hh_av_other_platform; any
     * code without a case, such as 0 or a negative value, returns hh_av_other_error.
     */
    public static int getFailRes(int code){
        release();
        switch (code) {
            case 403:
                return R.string.hh_av_no_permission;
            case 408:
                return R.string.hh_av_call_error_timeout;
            case 503:
                return R.string.hh_av_call_error_server_busy;
            case 500:
                return R.string.hh_av_call_error_server_error;
            case 317:
                return R.string.hh_av_call_error_server_update;
            case 9:
                return R.string.hh_av_call_error_init_audio;
            case 11001:
                return R.string.hh_av_call_failed_offline;
            case 9102:
                return R.string.hh_av_call_error_channel;
            case 416:
                return R.string.hh_av_call_error_try_many;
            case 10:
                return R.string.hh_av_call_error_disable_audio;
            case 415:
                return R.string.hh_av_call_error_net;
            case 9103:
                return R.string.hh_av_other_platform;
            default:
                return R.string.hh_av_other_error;
        }
    }

    private static void release(){
        AvChatSetting.close();
    }
}
