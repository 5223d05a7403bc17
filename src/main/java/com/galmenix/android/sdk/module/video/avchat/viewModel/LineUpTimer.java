/*
 * Counts queue time on a daemon Timer, one tick per second. Once the count passes MAX, it reports
 * onFinish on the Handler's thread and stops itself. cancel resets the count and can be called at
 * any point.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

class LineUpTimer {
    private int mLineUpTime = 0;
    static final int MAX = 60;

    private Timer mTimer;
    private OnLineUp mListener;
    private Handler mHandler;

    interface OnLineUp {
        void onFinish();
    }

    LineUpTimer(OnLineUp listener) {
        mListener = listener;
        mHandler = new Handler();
    }

    private void lineUpOver() {
        cancel();
        if (mListener != null)
            mListener.onFinish();
    }

    void cancel() {
        mLineUpTime = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Restarts from zero and returns this for chaining. The first tick runs at once, so the count
     * reaches 61 and the wait finishes after about 60 seconds.
     */
    LineUpTimer startLineUp() {
        cancel();
        mTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mLineUpTime ++;
                if (mLineUpTime > MAX) {
                    // Posted because the tick runs on the Timer thread; lineUpOver cancels the
                    // timer before notifying the listener.
                    mHandler.post(()->finishLineUp(LineUpTimer.this));
                }
            }

            private static void finishLineUp(LineUpTimer timer) {
                timer.lineUpOver();
            }
        };
        mTimer.schedule(task, 0, 1000);
        return this;
    }
}
