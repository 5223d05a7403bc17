/*
 * Singleton that forwards string commands to at most one registered Observer; registering replaces
 * any previous one, and clear removes it.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

public class ControllerObserver {
    private static ControllerObserver instance;

    private ControllerObserver() {
    }
    public static ControllerObserver getInstance() {
        synchronized (ControllerObserver.class) {
            if (instance == null) {
                instance = new ControllerObserver();
            }
            return instance;
        }
    }

    private Observer mObserver;


    public void register(Observer observer) {
        synchronized (ControllerObserver.class) {
            mObserver = null;
            mObserver = observer;
        }
    }

    public void clear() {
        mObserver = null;
    }

    public void notify(String message) {
        // Copied to a local before the null check so a concurrent clear cannot null it mid-call;
        // with nothing registered, the message is dropped.
        Observer observer = mObserver;
        if (observer != null) {
            observer.onCommand(message);
        }
    }
}
