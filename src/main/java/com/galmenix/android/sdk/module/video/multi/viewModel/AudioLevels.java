/*
 * Maps a raw volume to one of three wave levels: 600 and above is MAX, 200 to 599 is MIDDLE, and
 * anything lower, including negatives, is MIN.
 */
package com.galmenix.android.sdk.module.video.multi.viewModel;

import com.galmenix.android.sdk.module.video.multi.widget.AudioView;

public class AudioLevels {

    public static AudioView.Level levelFromVolume(int volume) {
        if (volume >= 600) {
            return AudioView.Level.MAX;
        } else if (volume < 600 && volume >= 200) {
            return AudioView.Level.MIDDLE;
        } else {
            return AudioView.Level.MIN;
        }
    }
}
