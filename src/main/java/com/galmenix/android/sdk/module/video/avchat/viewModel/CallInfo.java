/*
 * Serializable pair of a user id and an order id, carried together between screens.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import java.io.Serializable;

public class CallInfo implements Serializable
{
    public long userId;
    public String orderId;
    public CallInfo(long id, String order) {
        userId = id;
        orderId = order;
    }
}
