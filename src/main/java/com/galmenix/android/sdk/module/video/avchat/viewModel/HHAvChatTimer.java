/*
 * Counts call duration in one-second steps on a daemon Timer and reports the running total to
 * OnTimer on the Handler's thread. start resets the total and restarts the schedule, and stop
 * cancels it.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.os.Handler;

import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

class HHAvChatTimer {
    private final static long TIME_SPLIT = 1000;
    private Timer mTimer;
    private long mElapsedMillis;
    private TimerTask mTask;
    private Handler mHandler;
    private OnTimer mListener;

    interface OnTimer {
        void onTimer(long elapsedMillis);
        void onHeart();
    }

    HHAvChatTimer(OnTimer listener) {
        mListener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, and every onTimer
        // call then runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Adds the step before reporting. The first run happens at once, so the first report is 1000
     * ms rather than 0.
     */
    private void callback() {
        mElapsedMillis += TIME_SPLIT;
        if (mListener != null)
            mListener.onTimer(mElapsedMillis);
    }

    /**
     * Both references are dropped because a cancelled TimerTask cannot be scheduled again, so
     * getTask must build a new one on the next start.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private TimerTask getTask() {
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's thread, so the tick is posted to mHandler
                    // before it touches the listener.
                    mHandler.post(this::tick);
                }

                private void tick() {
                    HHAvChatTimer.this.callback();
                }
            };
        }
        return mTask;
    }

    public void start() {
        try {
            cancelTimer();
            mElapsedMillis = 0;
            mTimer = new Timer(true);
            mTimer.schedule(getTask(), 0, TIME_SPLIT);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    void stop() {
        cancelTimer();
    }
}
