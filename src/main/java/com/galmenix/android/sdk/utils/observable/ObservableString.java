/*
 * String counterpart of the observable boolean: set() stores the value, which may be null, and
 * passes it straight to each registered observer in the order they were added.
 */
package com.galmenix.android.sdk.utils.observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A String whose set() tells the observers at once, on the calling thread.
 */
public class ObservableString implements Serializable {
    private String mValue;
    /**
     * Not serialized; observers must be added again after deserialization.
     */
    private transient List<OnObservable> mObservers;

    public ObservableString(String value) {
        mValue = value;
    }

    public String get() {
        return mValue;
    }

    public void set(String value) {
        mValue = value;
        if (mObservers == null) return;
        // The snapshot lets a callback register observers without a
        // ConcurrentModificationException.
        for (OnObservable o : new ArrayList<>(mObservers)) {
            o.observable(value);
        }
    }

    public void addObservable(OnObservable observable) {
        if (mObservers == null) mObservers = new ArrayList<>();
        mObservers.add(observable);
    }

    public interface OnObservable {
        void observable(String s);
    }
}
