/*
 * Holds a boolean and a lazily created listener list; set() stores the value, then calls each
 * listener in the order added, even when the value is unchanged.
 */
package com.galmenix.android.sdk.utils.observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A boolean whose set() tells the observers at once, on the calling thread.
 */
public class ObservableBoolean implements Serializable {
    private boolean mValue;
    /**
     * Transient: a deserialized copy has no observers, and set() then notifies no one.
     */
    private transient List<OnObservable> mObservers;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        mValue = value;
        if (mObservers == null) return;
        // A copy is iterated, so a listener that adds another during notification does not break
        // the loop; the new one is first called on the next set().
        for (OnObservable o : new ArrayList<>(mObservers)) {
            o.observable(value);
        }
    }

    public void addObservable(OnObservable observable) {
        if (mObservers == null) mObservers = new ArrayList<>();
        mObservers.add(observable);
    }

    public interface OnObservable {
        void observable(boolean b);
    }
}
