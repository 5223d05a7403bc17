/*
 * Declares a one-method callback, onComplate, which takes no arguments and returns nothing.
 */
package com.galmenix.android.sdk.module.medicRecord;

public interface RecordUploadCallback{
    void onComplate();
}
