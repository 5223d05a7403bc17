/*
 * Flags stutter when the frame rate reads at or below 4 on two samples in a row.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.orhanobut.logger.Logger;

class FpsCheck {
    private final static int CARTON_FPS = 4;
    private int mCount = 0;

    static FpsCheck create() {
        return new FpsCheck();
    }

    boolean isCarton(int curFps) {
        Logger.e("current fps = " + curFps);
        if (curFps <= CARTON_FPS) {
            mCount++;
        } else {
            mCount = 0;
        }
        // For example, readings 3 then 3 give true, while 3 then 10 reset the count to 0. Once
        // true, it stays true while low readings continue.
        return mCount >= 2;
    }
}
