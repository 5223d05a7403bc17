package com.galmenix.android.sdk.module.callflow;

import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.module.call.widget.CallDialog;

/**
 * Closes the waiting dialog first, then shows the member dialog or the error text.
 */
class MembersResultListener implements HHDataControllerListener {
    final CallFlow flow;

    MembersResultListener(CallFlow callFlow) {
        this.flow = callFlow;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResult(boolean isOk, String error) {
        flow.dismissTipDialog();
        if (isOk) {
            // Reads the data of the same membersDc that getMembers created; a later getMembers
            // call replaces it.
            CallDialog.show(flow.context, flow.membersDc.mData);
        } else {
            flow.showToast(error);
        }
    }
}
