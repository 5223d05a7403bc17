/*
 * Lets an implementing view give callers its GestureController.
 */
package com.galmenix.android.sdk.module.gesturesview.views.interfaces;

import com.galmenix.android.sdk.module.gesturesview.GestureController;

/**
 * 手势interface
 */
public interface GestureView {
    GestureController getController();
}
