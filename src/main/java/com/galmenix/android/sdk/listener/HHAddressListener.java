/*
 * Callback that receives a Context when an address is clicked.
 */
package com.galmenix.android.sdk.listener;

import android.content.Context;

public interface HHAddressListener {
    void onClickAddress(Context context);
}
