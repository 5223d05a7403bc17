/*
 * Starts a call for the user. Each public start method records what to call, which is a type, an
 * existing call id, or a type plus an over-hearer, and then shows a waiting dialog and runs
 * InitLoader. Only when init succeeds does startCall send the call request through CallDC.
 * handleCallResult then launches the call screen, cancels the order, or reports failure. callId,
 * callType and overHearer are instance fields shared across these steps, so they must be set
 * before startInit. getMembers separately loads members and hands them to MembersResultListener.
 */
package com.galmenix.android.sdk.module.callflow;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.galmenix.android.sdk.config.SdkSettings;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.module.call.CallLauncher;
import com.galmenix.android.sdk.module.call.Call;
import com.galmenix.android.sdk.module.call.CallDC;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.module.init.InitLoader;
import com.galmenix.android.sdk.module.member.data.HHMembersDC;
import com.galmenix.android.sdk.module.user.HHOverHearer;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.data.CallResult;
import com.galmenix.android.sdk.module.video.avchat.data.HangUpCheck;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.viewModel.CancelType;
import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;
import com.galmenix.android.sdk.utils.HHActivityCompat;
import com.orhanobut.logger.Logger;

public class CallFlow {
    Context context;
    private HHTipDialog tipDialog;
    HHMembersDC membersDc;
    /**
     * A non-zero value makes startCall call by id; it is reset to 0 once used and again on every
     * call result.
     */
    private long callId;
    private HHOverHearer overHearer;
    private CallDC callDc;
    /**
     * Defaults to the code of CallType.all until a start method sets it.
     */
    private int callType = CallType.all.getCode();

    private CallFlow(Context c) {
        this.context = c;
    }

    public static CallFlow create(Context c) {
        return new CallFlow(c);
    }

    private void startCall() {
        // An id takes priority over callType and overHearer; it is cleared right after use, so a
        // later start without an id takes the type path.
        if (callId > 0) {
            getCallDc().call(CallDC.create(callId), resultListener);
            callId = 0;
        } else {
            // Passes the over-hearer's userToken as the uuid argument, or null when there is no
            // over-hearer.
            String uuid = overHearer != null ? overHearer.userToken : null;
            getCallDc().call(CallDC.create(callType, hasOverHearer(), uuid), resultListener);
        }
    }

    private boolean hasOverHearer() {
        return overHearer != null;
    }

    private void clearOverHearer() {
        overHearer = null;
    }

    /**
     * On init failure no call request is sent: the dialog is closed, the error is shown if
     * enabled, the call lock is released and the error is broadcast.
     */
    private void handleInitResult(boolean isOk, String error) {
        if (isOk) {
            startCall();
        } else {
            dismissTipDialog();
            if (SdkSettings.showErrorToast){
                showToast(error);
            }
            AvChatObserver.getInstance().unlockCall();
            AvChatNotification.onCallError(error);
        }
    }

    private void startInit() {
        // The dialog is shown first so the user sees progress while init runs; the init and call
        // result handlers dismiss it.
        showTipDialog();
        InitLoader loader = new InitLoader(context, (isOk, error)
                -> handleInitResult(isOk, error));
        loader.start();
    }

    private void showTipDialog() {
        try {
            if (tipDialog == null) {
                createTipDialog();
            }
            // Avoids showing a dialog that is already visible; any exception while creating or
            // showing it is only logged.
            if (tipDialog.isShowing()) return;

            tipDialog.show();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    final void dismissTipDialog() {
        try {
            // When the context is dead this returns early and keeps the tipDialog reference, so
            // showTipDialog reuses that dialog.
            if (HHActivityCompat.isDead(context)) return;

            if (tipDialog != null) {
                tipDialog.dismiss();
                // Dropping the reference makes the next showTipDialog build a new dialog.
                tipDialog = null;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void createTipDialog() {
        tipDialog = new HHTipDialog.Builder(context).setIconType(1).create();
        tipDialog.setCancelable(true);
    }

    final void showToast(String message) {
        // A null or empty message shows no toast, so a missing error string stays silent.
        if (TextUtils.isEmpty(message)) return;

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Built once per CallFlow, so every call request from this instance reports to the same
     * listener.
     */
    private HHDataControllerListener resultListener = (isOk, error) -> handleCallResult(isOk, error);

    private void handleCallResult(boolean isOk, String error) {
        dismissTipDialog();
        callId = 0;
        if (isOk) {
            // When CallDC reports data, the call screen is launched directly with the order id and
            // the doctor.
            if (getCallDc().haveData()) {
                Call call = getCallDc().mData;
                if (this.hasOverHearer()) {
                    // The over-hearer's uuid is overwritten with the call's real patient uuid
                    // before the hearer goes to the launcher; the over-hearer is then cleared.
                    overHearer.uuid = call.realPatientUuid;
                    CallLauncher.startHearerCall(context, call.order.orderid, call.doctor, overHearer);
                    this.clearOverHearer();
                } else {
                    CallLauncher.startQuankeCall(context, call.order.orderid, call.doctor);
                }
            } else {
                // Without data, an over-hearer call does not continue: the lock is released, a
                // busy message is shown and the order is cancelled.
                if (hasOverHearer()) {
                    AvChatObserver.getInstance().unlockCall();
                    showToast("医生繁忙，请稍后重新呼叫");
                    this.clearOverHearer();
                    cancelCall(getCallDc().mData.order.orderid);
                } else {
                    // Without an over-hearer, an appointed-busy result stops here; otherwise the
                    // call continues by order id.
                    if (getCallDc().isAppointBusy()) {
                        AvChatObserver.getInstance().unlockCall();
                        showToast("医生繁忙，请稍后重新呼叫");
                        return;
                    }
                    final String oid = getCallDc().mData.order.orderid;
                    CallLauncher.startCallByOrder(context, oid);
                }
            }
        } else {
            // A failed request releases the call lock and sends both a failure with code -1 and
            // the error text.
            if (SdkSettings.showErrorToast) {
                showToast(error);
            }
            AvChatObserver.getInstance().unlockCall();
            AvChatNotification.onFail(-1);
            AvChatNotification.onCallError(error);
        }
    }

    /**
     * No-op callbacks, so cancelCall discards both the cancel result and any error.
     */
    private static void ignoreResult(CallResult result) {

    }

    private static void ignoreError(VolleyError error) {
    }

    private void cancelCall(String orderId) {
        try {
            // Sends a cancel for the order without waiting for its result; any exception while
            // building or sending it is only logged.
            HangUpCheck.cancel(new HangUpCheck.HangUpBuilder(context).setOrderId(orderId).
                            setCancelType(CancelType.CANCEL).builder(), CallFlow::ignoreResult,
                    CallFlow::ignoreError);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    CallDC getCallDc() {
        // Created lazily and then reused, so the mData read in handleCallResult belongs to the
        // controller that sent the request.
        if (callDc == null) {
            callDc = new CallDC(context);
        }
        return callDc;
    }

    public void getMembers() {
        showTipDialog();
        // A new HHMembersDC is made on each call; MembersResultListener reads flow.membersDc, so
        // it sees the latest one.
        membersDc = new HHMembersDC(context);
        membersDc.getMembers(new MembersResultListener(this));
    }

    public void startCallWithType(int type) {
        callType = type;
        // Clearing any earlier over-hearer makes this a plain call.
        clearOverHearer();
        startInit();
    }

    public void startCallById(long cId) {
        // callType and overHearer are left unchanged; startCall ignores them while callId is
        // non-zero, but a leftover overHearer still affects handleCallResult.
        callId = cId;
        startInit();
    }

    public void startCallWithOverHearer(int type, HHOverHearer hearer) {
        // Both are set before init, so startCall sends true for hasOverHearer together with the
        // hearer's userToken.
        callType = type;
        overHearer = hearer;
        startInit();
    }
}
