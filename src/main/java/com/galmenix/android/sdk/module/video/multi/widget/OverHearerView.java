/*
 * A tile for one call participant that shows one of four faces chosen by State: an animated
 * loading spinner, a hangup message, remote video, or an audio wave. Every state change stores the
 * new state and then calls refresh, which runs the matching show method. Each show method hides
 * the parts it does not use before revealing its own. The tile owns a single renderer, created at
 * inflation, which initRender binds to a remote account and moves into the surface container.
 */
package com.galmenix.android.sdk.module.video.multi.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.orhanobut.logger.Logger;

public class OverHearerView extends FrameLayout {

    public enum State {
        WAIT,
        HANGUP,
        SHOW,
        AUDIO
    }

    /**
     * Starting in WAIT means the refresh at the end of initView shows the loading animation
     * straight away.
     */
    private State state = State.WAIT;
    private ImageView loadingImage;
    private ImageView userIcon;
    private ImageView loadingBg;
    private View loadingParent;
    private LinearLayout surfaceContainer;
    private AudioView audioView;
    private AVChatSurfaceViewRenderer renderer;
    private View hangupParent;
    private TextView hangupDesc;
    /**
     * Kept so a later refresh into HANGUP can re-apply the message.
     */
    private String hangupText;


    public OverHearerView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void hideHangup() {
        hangupParent.setVisibility(GONE);
    }

    private void hideSurface() {
        surfaceContainer.setVisibility(GONE);
    }

    /**
     * The stop is guarded because the layout's initial drawable may not be an AnimationDrawable,
     * and an unchecked cast would throw ClassCastException.
     */
    private void hideLoading() {
        loadingParent.setVisibility(GONE);
        loadingBg.setVisibility(GONE);
        if (isLoadingAnimated())
            ((AnimationDrawable) loadingImage.getDrawable()).stop();

    }

    private void initView() {
        inflate(getContext(), R.layout.hh_multi_av_item_layout, this);
        loadingImage = findViewById(R.id.hh_loading_image);
        loadingParent = findViewById(R.id.hh_multi_loading_parent);
        hangupParent = findViewById(R.id.hh_multi_hangup_parent);
        hangupDesc = findViewById(R.id.hh_multi_hangup_des);
        surfaceContainer = findViewById(R.id.hh_multi_av_item_surface);
        audioView = findViewById(R.id.hh_audio_view);
        userIcon = findViewById(R.id.hh_user_icon);
        loadingBg = findViewById(R.id.hh_loading_bg);
        renderer = new AVChatSurfaceViewRenderer(getContext());
        refresh();
    }

    private boolean isLoadingAnimated() {
        return loadingImage.getDrawable() instanceof AnimationDrawable;
    }

    /**
     * Reuses the loading container to hold the wave but hides the spinner image; hideLoading runs
     * first, so the spinner animation is stopped.
     */
    private void showAudio() {
        this.hideLoading();
        this.hideHangup();
        this.hideSurface();
        loadingParent.setVisibility(VISIBLE);
        loadingImage.setVisibility(GONE);
        audioView.setVisibility(VISIBLE);
    }

    /**
     * An empty or null text leaves whatever message hangupDesc already shows.
     */
    private void showHangup() {
        this.hideLoading();
        this.hideSurface();
        hangupParent.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(hangupText))
            hangupDesc.setText(hangupText);
    }

    private void showRender() {
        Logger.e("OverHearerView:showRender");
        this.hideLoading();
        this.hideHangup();
        surfaceContainer.setVisibility(VISIBLE);
    }

    /**
     * The animation resource is set immediately before the cast, which is what makes the cast
     * safe, and the animation restarts on every call.
     */
    private void showWait() {
        this.hideHangup();
        this.hideSurface();
        loadingParent.setVisibility(VISIBLE);
        loadingBg.setVisibility(VISIBLE);
        loadingImage.setVisibility(VISIBLE);
        audioView.setVisibility(GONE);
        loadingImage.setImageResource(R.drawable.hh_multi_item_loading);
        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    /**
     * All four states are handled, so there is no default branch.
     */
    private void refresh() {
        switch (state) {
            case WAIT:
                showWait();
                break;
            case HANGUP:
                showHangup();
                break;
            case SHOW:
                showRender();
                break;
            case AUDIO:
                showAudio();
                break;
        }
    }

    /**
     * An empty or null url leaves the current icon unchanged.
     */
    public void loadAvatar(String url) {
        if (!TextUtils.isEmpty(url))
            Glide.with(getContext()).load(url).apply(new RequestOptions().placeholder(R.drawable.hh_multi_av_item_waiting_bg)).into(userIcon);
    }

    public void setHangup(String text) {
        state = State.HANGUP;
        hangupText = text;
        refresh();
    }

    /**
     * State is set after initRender, so if binding throws the tile keeps its state and layout.
     */
    public void showRemoteRender(String account) {
        try {
            initRender(account, true);
            state = State.SHOW;
            refresh();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public void setState(State state) {
        this.state = state;
        refresh();
    }

    /**
     * Does nothing in WAIT, HANGUP or AUDIO, so only a tile already showing video falls back to
     * the wave.
     */
    public void switchToAudio() {
        if (state == State.SHOW)
            setState(State.AUDIO);
    }

    public boolean isAudio(){
        return state==State.AUDIO;
    }

    public void setAudioLevel(AudioView.Level level){
        audioView.setLevel(level);
    }

    /**
     * Hides views without changing state, so the next refresh restores the face that matches the
     * current state.
     */
    public void reset() {
        try {
            hideLoading();
            hideSurface();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The SDK binding runs before the view is moved, so if setupRemoteVideoRender throws, the
     * renderer stays where it was. Binding another account later reuses the same surface, because
     * the tile has only this one renderer.
     */
    private void initRender(String account, boolean top) {
        Logger.e("OverHearerView:initRender   ---->"+account);
        AVChatManager.getInstance().setupRemoteVideoRender(account, renderer, false, 1);
        if (renderer.getParent() != null) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        surfaceContainer.addView(renderer);
        renderer.setZOrderMediaOverlay(top);

    }
}
