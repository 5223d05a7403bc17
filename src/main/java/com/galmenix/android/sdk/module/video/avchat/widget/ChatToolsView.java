/*
 * Vertical panel of three buttons built in code: flash, certificate and close. Each button reports
 * its ToolsId to the single listener set by addListener, which replaces any earlier one; clicks
 * before a listener is set are dropped. The flash and certificate buttons are kept in fields so
 * their label and visibility can change, while close stays shown.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmenix.android.sdk.R;

/**
 * The in-call tools panel: flash, the doctor's certificate and close. It reports the tapped tool.
 */
public class ChatToolsView extends LinearLayout {
    public enum ToolsId {
        flash, job, close
    }

    public interface OnToolsListener {
        void onTools(ToolsId id);
    }

    private final Button mFlash;
    private final Button mJob;
    private OnToolsListener mListener;

    public ChatToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The order of the addTool calls is the top-to-bottom order of the buttons, and the flash
        // label starts in the off state.
        mFlash = addTool(R.string.hh_av_tools_flash_off, ToolsId.flash);
        mJob = addTool(R.string.hh_av_tools_job, ToolsId.job);
        addTool(R.string.hh_av_tools_close, ToolsId.close);
    }

    private Button addTool(int text, ToolsId id) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (mListener != null) mListener.onTools(id);
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void addListener(OnToolsListener listener) {
        mListener = listener;
    }

    /** After a camera switch the torch is off again. */
    public void resumeFlash() {
        onFlash(false);
    }

    public void onFlash(boolean on) {
        // Only the label changes; the torch itself is switched by ChatVM.onFlash, whose return
        // value can be passed here.
        mFlash.setText(on ? R.string.hh_av_tools_flash_on : R.string.hh_av_tools_flash_off);
    }

    public void showFlashLayout(boolean show) {
        mFlash.setVisibility(show ? VISIBLE : GONE);
    }

    public void hiddenJob() {
        mJob.setVisibility(GONE);
    }

    public void showJob() {
        mJob.setVisibility(VISIBLE);
    }
}
