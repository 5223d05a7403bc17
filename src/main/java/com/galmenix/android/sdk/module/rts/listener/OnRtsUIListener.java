/*
 * Callbacks for hangup and close, plus a doctor render string and alert view.
 */
package com.galmenix.android.sdk.module.rts.listener;

import android.view.View;

public interface OnRtsUIListener {
    void onHangup();
    String onDoctorRender();
    View onAlertWindow();
    void onClose();
}
