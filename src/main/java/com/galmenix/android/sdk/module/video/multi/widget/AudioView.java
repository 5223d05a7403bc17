/*
 * A frame that inflates a speaker layout and swaps its wave image among three drawables according
 * to the Level passed to setLevel; AudioLevels.levelFromVolume produces these levels from a
 * volume.
 */
package com.galmenix.android.sdk.module.video.multi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmenix.android.sdk.R;

public class AudioView extends FrameLayout {

    /**
     * Declaration order is not loudness order, because MIDDLE comes last, so ordinals must not be
     * compared to rank levels.
     */
    public enum Level{
        MAX,
        MIN,
        MIDDLE
    }

    private ImageView waveImage;

    public AudioView(Context context,AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_avchat_audio_speaker_view,this);
        waveImage=findViewById(R.id.hh_audio_wave);
    }

    /**
     * A null level throws NullPointerException at the switch. The default branch falls back to the
     * max drawable.
     */
    void setLevel(Level level) {
        int drawId;
        switch (level) {
            case MAX:
                drawId = R.drawable.hh_av_chat_audio_wave_max;
                break;
            case MIN:
                drawId = R.drawable.hh_avchat_audio_wave_min;
                break;
            case MIDDLE:
               drawId = R.drawable.hh_avchat_audio_wave_middle;
                break;
            default:
                drawId = R.drawable.hh_av_chat_audio_wave_max;
                break;
        }
        waveImage.setImageResource(drawId);
    }
}
