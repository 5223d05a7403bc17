/*
 * Opens, drives and closes the whiteboard window for the order set by setOrderId, driven by
 * RtsManager: an invite calls open, each command calls perform, and a stop calls close. open joins
 * the signalling channel and builds an RTSWindow. perform sends drawing commands to
 * applyTransaction, "Image" to resetWithSize and every other command to ImageActionFactory.
 * mWindow and mChannel are the shared state: perform and close do nothing while no window is open,
 * and release tears down the window, the channel and the listener.
 */
package com.galmenix.android.sdk.module.rts;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.rts.command.Command;
import com.galmenix.android.sdk.module.rts.doodle.Transaction;
import com.galmenix.android.sdk.module.rts.entity.FlippableSize;
import com.galmenix.android.sdk.module.rts.listener.OnRtsUIListener;
import com.galmenix.android.sdk.module.rts.widget.RTSWindow;
import com.galmenix.android.sdk.module.rts.widget.action.ImageAction;
import com.galmenix.android.sdk.module.rts.widget.action.ImageActionFactory;
import com.galmenix.android.sdk.module.signalling.SignallingManager;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.orhanobut.logger.Logger;

/**
 * One whiteboard window for the current order. The 'Rts' invite carries the shared image as
 * param [url, width, height]; later commands draw ("Start", "Curve", "End"), turn or move it
 * ("Rotate", "Zoom", "Move") or show a new image ("Image", same params).
 */
public class RtsController implements RTSWindow.OnRtsWindowListener {
    private final Context mContext;
    private OnRtsUIListener mListener;
    private String mOrderId;
    private RTSWindow mWindow;
    /**
     * Channel joined by the last open; it is left only in release.
     */
    private String mChannel;

    public RtsController(Context context, OnRtsUIListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void observe(boolean register) {
        // Makes this the controller that RtsManager hands events to; unregistering clears the slot
        // only if this is still the registered controller.
        RtsManager.register(this, register);
    }

    void open(String channel, Command command) {
        // Commands for another order are dropped. Two null order ids count as equal, so a command
        // without an orderId is accepted while no order is set.
        if (!sameOrder(command)) return;
        FlippableSize size = imageSize(command);
        // Nothing opens unless param gives a parsable size and the listener can supply a window to
        // show in.
        if (size == null || mListener == null || mListener.onAlertWindow() == null) {
            Logger.e("rts can not open now");
            return;
        }
        // An earlier window is dismissed and released before the new one replaces it.
        closeWindow();
        mChannel = channel;
        // The join result is only logged; the window below is built whether or not the join
        // succeeds.
        SignallingManager.joinWithCustomInfo(channel, null, new RequestCallback<ChannelFullInfo>() {
            @Override
            public void onSuccess(ChannelFullInfo param) {
                Logger.e("rts join success");
            }

            @Override
            public void onFailed(int code) {
                Logger.e("rts join failed code --->" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.e("rts join exception --->" + exception.getMessage());
            }
        });
        mWindow = new RTSWindow(mContext).setListener(this).setImageSize(size).build();
        mWindow.showWindow(mListener.onAlertWindow());
        mWindow.renderDoctor(mListener.onDoctorRender());
        mWindow.loadImage(size.url);
    }

    void perform(Command command) {
        if (mWindow == null || !sameOrder(command) || TextUtils.isEmpty(command.command)) return;
        // Every accepted command, including one the switch ends up skipping, goes to setAction
        // first.
        mWindow.setAction(command.command);
        switch (command.command) {
            case "Start":
            case "Curve":
            case "End":
                Transaction t = Transaction.unpack(command);
                if (t != null) mWindow.applyTransaction(t);
                break;
            case "Image":
                FlippableSize size = imageSize(command);
                if (size != null) mWindow.resetWithSize(size);
                break;
            default:
                // The factory gets any other command name; a null result from it is skipped.
                ImageAction action = ImageActionFactory.create(command);
                if (action != null) mWindow.performAction(action);
                break;
        }
    }

    void close() {
        // Without an open window the stop is ignored and the listener gets no onClose.
        if (mWindow == null) return;
        closeWindow();
        mChannel = null;
        if (mListener != null) mListener.onClose();
    }

    @Override
    public void onHangup() {
        if (mListener != null) mListener.onHangup();
    }

    /**
     * Safe to call more than once.
     */
    public void release() {
        // Unregistering stops RtsManager from delivering later events to this controller.
        observe(false);
        closeWindow();
        if (mChannel != null) SignallingManager.leaveChannel(mChannel, null);
        mChannel = null;
        // With the listener gone, a later open fails its listener check and onHangup and close
        // skip their callbacks.
        mListener = null;
    }

    private void closeWindow() {
        if (mWindow == null) return;
        try {
            // An exception from dismiss is only logged, so release and clearing mWindow still run.
            if (mWindow.isShowing()) mWindow.dismiss();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        mWindow.release();
        mWindow = null;
    }

    private boolean sameOrder(Command command) {
        return TextUtils.equals(command.orderId, mOrderId);
    }

    private static FlippableSize imageSize(Command command) {
        try {
            // param is [url, width, height]: for ["img", "640", "480"] the size is 640 by 480. A
            // null param list, fewer than three entries or a non-numeric width or height lands in
            // the catch and yields null.
            return new FlippableSize(command.param.get(0), Float.parseFloat(command.param.get(1)), Float.parseFloat(command.param.get(2)));
        } catch (Exception e) {
            Logger.e("rts image error");
        }
        return null;
    }
}
