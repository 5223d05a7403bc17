/*
 * String constants naming three cancel reasons: a plain cancel, a timeout and an interruption.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

public class CancelType
{
    public final static String CANCEL = "call_cancel";
    public final static String TIMEOUT = "call_cancel_timeout";
    public final static String CANCEL_INTERRUPT = "call_cancel_interrupt";
}
