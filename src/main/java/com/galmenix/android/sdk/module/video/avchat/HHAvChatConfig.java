/*
 * Groups two integer call-source constants, CALLING and SENDING, in the nested Source class.
 */
package com.galmenix.android.sdk.module.video.avchat;

public class HHAvChatConfig {

    public static class Source {

        public final static int CALLING = 1;

        public final static int SENDING = 2;
    }

}
