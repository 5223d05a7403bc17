/*
 * Handles an incoming multi-party call invitation. Invites always go through the main handler with
 * a 200 ms delay, and they keep being re-posted while the main task is still launching. Once that
 * is done, the order named in the invite's custom info is fetched. A multi call screen is launched
 * only if the order was not cancelled, has not timed out, and no call is already running. One
 * shared instance holds a checking flag, so only one order lookup runs at a time, and invites that
 * arrive while it is set are dropped rather than queued.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.module.common.AppHandlers;
import com.galmenix.android.sdk.module.call.CallLauncher;
import com.galmenix.android.sdk.module.signalling.CallCustomInfo;
import com.galmenix.android.sdk.module.signalling.SignallingManager;
import com.galmenix.android.sdk.module.signalling.SignallingObserver;
import com.galmenix.android.sdk.module.user.HHOverHearer;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.multi.data.OrderInfoDC;
import com.galmenix.android.sdk.module.video.multi.enetity.MultiOrderInfo;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InvitedEvent;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class MultiCallInviteManager {

    /**
     * Created lazily by getInstance, and the context from the first call is the one kept for the
     * lifetime of the process.
     */
    private static MultiCallInviteManager instance;
    private Context context;
    private OrderInfoDC orderInfoDC;
    /**
     * Set when an order lookup starts and cleared in its callback, or at once when the invite has
     * no order id; it is read and written under this object's monitor.
     */
    private boolean checkingOrder = false;
    /**
     * Filled by onChannelCancel and consulted only in showHearer, after the order lookup has
     * returned.
     */
    private List<String> cancelledOrderIds = new ArrayList<>();

    private MultiCallInviteManager(Context context) {
        this.context = context;
    }

    /**
     * Creation happens under the class lock, so concurrent first callers still get one instance,
     * and contexts passed on later calls are ignored.
     */
    public static MultiCallInviteManager getInstance(Context context) {
        synchronized (MultiCallInviteManager.class) {
            if (instance == null) {
                instance = new MultiCallInviteManager(context);
            }
            return instance;
        }
    }

    /**
     * Reached only from the runnable posted by postInviteDelayed, so each retry waits another 200
     * ms for as long as HHDoctor reports the main task as launching.
     */
    private static void dispatchInvite(Context context, InvitedEvent event) {
        if (!HHDoctor.isMainTaskLaunching()) {
            getInstance(context).handleInvite(event);
        } else {
            // retry later while the main task is still launching
            postInviteDelayed(context, event);
        }
    }

    /**
     * The same OrderInfoDC serves every lookup, and its mData field is what showHearer reads as
     * the fetched order.
     */
    private OrderInfoDC getOrderInfoDC() {
        if (orderInfoDC == null) {
            orderInfoDC = new OrderInfoDC(context);
        }
        return orderInfoDC;
    }

    private void setChecking(boolean checking) {
        synchronized (this) {
            checkingOrder = checking;
        }
    }

    public boolean isChecking() {
        synchronized (this) {
            return checkingOrder;
        }
    }

    /**
     * Events with no custom info or no order id are ignored; a repeated cancel for the same order
     * adds the id again.
     */
    public void onChannelCancel(ChannelCommonEvent event) {
        if (event == null || TextUtils.isEmpty(event.getCustomInfo())) {
            return;
        }
        CallCustomInfo customInfo = SignallingObserver.parseCallInfo(event.getCustomInfo());
        if (customInfo != null && !TextUtils.isEmpty(customInfo.orderId)) {
            Logger.e("get cancel event,put in list");
            cancelledOrderIds.add(customInfo.orderId);
        }
    }

    /**
     * Public entry point for invites; the invite is never handled synchronously, even when the app
     * is already fully launched.
     */
    public static void postInviteDelayed(Context context, InvitedEvent event) {
        AppHandlers.getMainHandler(context).postDelayed(() -> dispatchInvite(context, event), 200);
    }

    /**
     * A null event returns before the flag is set. When the custom info has no order id, the flag
     * is cleared at once and the invite is dropped. Otherwise the flag stays set until
     * onOrderInfoResult runs.
     */
    private void handleInvite(InvitedEvent event) {
        Logger.e("accept --->");
        if (isChecking()) {
            Logger.e("now is check order info");
            return;
        }
        if (event == null) return;
        setChecking(true);
        CallCustomInfo callCustomInfo = SignallingObserver.parseCallInfo(event.getCustomInfo());
        if (callCustomInfo != null && !TextUtils.isEmpty(callCustomInfo.orderId)) {
            // The lambda captures the parsed info and the original event, so the callback can
            // answer on the right channel.
            getOrderInfoDC().getOrderInfo(callCustomInfo.orderId, (result, message) -> this.onOrderInfoResult(callCustomInfo, event, result, message));
        } else {
            setChecking(false);
        }
    }

    /**
     * The flag is cleared before anything else, so the next invite can be checked even when this
     * one is refused or the lookup failed.
     */
    private void onOrderInfoResult(CallCustomInfo callCustomInfo, InvitedEvent event, boolean result, String message) {
        setChecking(false);
        if (result) {
            if (AvChatObserver.getInstance().isCall()) {
                // When a call is already active, the inviter receives a busy refusal on the
                // invite's own channel and no screen is shown.
                SignallingManager.sendBusyLineRefuse(callCustomInfo.orderId, event.getChannelBaseInfo().getChannelId(), event.getFromAccountId());
                Log.multiLog(context, callCustomInfo.orderId, "busy!! have task");
                return;
            }
            showHearer(event, callCustomInfo);
        } else {
            Logger.e(message);
        }
    }

    /**
     * A null or empty order id is never treated as cancelled.
     */
    private boolean isCancelled(String orderId) {
        if (TextUtils.isEmpty(orderId)) return false;
        return cancelledOrderIds.contains(orderId);
    }

    /**
     * The order is read from OrderInfoDC.mData rather than passed in. A null order, a timed-out
     * order, or one missing callUser or doctor each end the invite with only a log line.
     */
    private void showHearer(InvitedEvent event, CallCustomInfo callCustomInfo) {
        if (isCancelled(callCustomInfo.orderId)) {
            Logger.e("now cancel");
            Log.multiLog(context, callCustomInfo.orderId, "get cancel event");
            return;
        }
        MultiOrderInfo multiOrderInfo = getOrderInfoDC().mData;
        if (multiOrderInfo == null) return;
        if (multiOrderInfo.isTimeout()) {
            Logger.e("multi call is timeout");
            return;
        }
        if (multiOrderInfo.callUser == null || multiOrderInfo.doctor == null) {
            Logger.e("can not for new call,info error");
        } else {
            HHOverHearer overHearer = new HHOverHearer();
            // The inviter's account id must be a decimal number here, because Long.parseLong
            // throws NumberFormatException otherwise.
            overHearer.uuid = Long.parseLong(event.getFromAccountId());
            overHearer.signallingChannelId = event.getChannelBaseInfo().getChannelId();
            overHearer.requestId = event.getRequestId();
            overHearer.name = multiOrderInfo.callUser.name;
            overHearer.photourl = multiOrderInfo.callUser.photourl;
            CallLauncher.startMultiCall(context, callCustomInfo.orderId, multiOrderInfo.doctor, overHearer);
        }
    }
}
