/*
 * Process-wide singleton that holds one incoming-call callback and two call-state flags. Accept
 * installs the callback and doNotify fires it. The flags are read and written under the class
 * lock; unlockCall clears both flags, while lockCall sets only the in-call flag.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

public class AvChatObserver {
    public static AvChatObserver getInstance() {
        synchronized (AvChatObserver.class) {
            if (instance == null) {
                instance = new AvChatObserver();
            }
            return instance;
        }
    }

    private AvChatObserver() {
    }


    private OnChatInComing mObserver;
    private boolean isInCall = false;
    private boolean isIncoming = false;
    private static AvChatObserver instance;

    /**
     * Holds a single observer, so a second registration replaces the first.
     */
    void addObserver(OnChatInComing observer) {
        mObserver = observer;
    }

    public void clear() {
        mObserver = null;
    }

    public void doNotify() {
        // Read into a local so that a clear on another thread between the check and the call
        // cannot turn it null mid-call.
        OnChatInComing observer = mObserver;
        if (observer != null) {
            observer.onInComing();
        }
    }

    public void lockCall() {
        synchronized (AvChatObserver.class) {
            isInCall = true;
        }
    }

    public void unlockCall() {
        synchronized (AvChatObserver.class) {
            isInCall = false;
            isIncoming = false;
        }
    }

    public void unlockInComing() {
        synchronized (AvChatObserver.class) {
            isIncoming = false;
        }
    }

    public void localIncoming() {
        synchronized (AvChatObserver.class) {
            isIncoming = true;
        }
    }

    public boolean isInComing() {
        synchronized (AvChatObserver.class) {
            return isIncoming;
        }
    }

    public boolean isCall() {
        synchronized (AvChatObserver.class) {
            return isInCall;
        }
    }

    public interface OnChatInComing {
        void onInComing();
    }
}
