/*
 * Shows the incoming or outgoing call screen for a consultation, using either a doctor layout or
 * an expert layout picked from the bound view model. bindData fills the screen from an InComingVM,
 * wiring its accept, refuse and cancel listeners, starting the waiting animation and, for doctor
 * calls, observing the view model's queue state and queue message. Other public methods switch
 * texts and buttons as the call progresses, and releaseUI or stop end the waiting animations.
 * Failures while binding or releasing are caught and logged rather than thrown.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingVM;
import com.galmenix.android.sdk.uikit.utils.DeviceUtils;
import com.galmenix.android.sdk.uikit.widget.WaitView;
import com.galmenix.android.sdk.utils.observable.ObservableString;
import com.orhanobut.logger.Logger;

public class InComingView extends FrameLayout {
    private TextView mCallDesText;
    private ImageView mDoctorIcon;
    private TextView mDoctorNameText;
    private Button mAcceptBtn;
    private Button mRefuseBtn;
    private Button mCancelBtn;
    private WaitView mWaitView;
    private ImageView mLineUpImage;
    private TextView mLineUpTips;
    private View mDoctorCallingView;
    private View mCallingView;
    private InComingVM mVM;
    /**
     * Cancel button used while waiting for a doctor to join a multi-party call; it gets its
     * listener from addMultiCancelClick, not from the view model.
     */
    private Button mMultiCancelBtn;

    private WaitView mExpertWaitView;
    private ImageView mExpertIcon;
    private TextView mExpertName;
    private Button mExpertRefuseBtn;
    private Button mExpertAcceptBtn;
    private View mExpertCallingView;

    /**
     * Only the XML-inflation constructor exists, so the view is meant to be declared in a layout.
     */
    public InComingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_av_incoming_layout, this);
        doInitWidget();
    }

    private void doInitWidget() {
        mCallDesText = findViewById(R.id.des);
        mWaitView = findViewById(R.id.wait);
        mLineUpImage = findViewById(R.id.lineup_ad);
        mDoctorNameText = findViewById(R.id.name);
        mDoctorIcon = findViewById(R.id.icon);
        mCancelBtn = findViewById(R.id.cancel);
        mRefuseBtn = findViewById(R.id.refuse);
        mAcceptBtn = findViewById(R.id.accept);
        mLineUpTips = findViewById(R.id.lineup_tips);
        mCallingView = findViewById(R.id.calling_bottom);
        mDoctorCallingView = findViewById(R.id.doctor_layout);
        mMultiCancelBtn = findViewById(R.id.cancel_multi);
        initExpertWidget();
        // On tablets the doctor photo is shown whole rather than scaled to fill.
        if(DeviceUtils.isPad(getContext())){
            mDoctorIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    private void initExpertWidget() {
        mExpertCallingView = findViewById(R.id.expert_layout);
        mExpertIcon = findViewById(R.id.expert_icon);
        mExpertName = findViewById(R.id.expert_name);
        mExpertRefuseBtn = findViewById(R.id.expert_refuse);
        mExpertAcceptBtn = findViewById(R.id.expert_accept);
        mExpertWaitView = findViewById(R.id.expert_wait);
    }

    public void callingUI(){
        if(mCallDesText != null){
            mCallDesText.setText(R.string.hh_av_waiting_accept);
        }
    }

    public void waitDoctorJoin(){
        // Assumes the view has been inflated; unlike the other text setters it does not null-check
        // its widgets.
        mMultiCancelBtn.setVisibility(VISIBLE);
        mAcceptBtn.setVisibility(GONE);
        mRefuseBtn.setVisibility(GONE);
        mCallDesText.setText(R.string.hh_multi_wait_doctor_join);
    }

    public void resumeCallDesText(){
        if(mCallDesText != null){
            mCallDesText.setText(R.string.hh_av_waiting_connect);
        }
    }

    public void addMultiCancelClick(View.OnClickListener click){
        mMultiCancelBtn.setOnClickListener(click);
    }

    public void bindData(InComingVM vm){
        // The view model is stored only after binding, so getViewModel returns null while bindUI
        // runs, and a failed bind still stores it.
        bindUI(vm);
        mVM = vm;
    }

    private void bindDoctorInfo(InComingVM vm) {
        setDoctorInfo(vm);
        // text
        mCallDesText.setText(vm.isSend() ?
                R.string.hh_av_waiting_connect : R.string.hh_av_accept_show_hint);

        //wait
        Logger.e("bindDoctorInfo and start");
        mWaitView.startWait();
        // Queue display is shown only when the view model starts in the queued state; later
        // changes arrive through the lineUp observer.
        if (vm.isLineUp()) {
            mLineUpImage.setVisibility(VISIBLE);
            if(DeviceUtils.isPad(getContext())){
                mLineUpImage.setImageResource(R.drawable.hp_line_up_image_for_pad);
            } else {
                mLineUpImage.setImageResource(R.drawable.hp_line_up_image);
            }
            mLineUpTips.setVisibility(VISIBLE);
        }

        // click
        mCancelBtn.setOnClickListener(vm.mCancelClick);
        mRefuseBtn.setOnClickListener(vm.mRefuseClick);
        mAcceptBtn.setOnClickListener(vm.mAcceptClick);
        // observe
        vm.getLineUp().addObservable(lineUp -> updateLineupState(lineUp));
        vm.getWaitInfo().addObservable(new ObservableString.OnObservable() {
            @Override
            public void observable(String s) {
                // Empty queue messages are ignored so the last non-empty tip stays on screen.
                if (!TextUtils.isEmpty(s) && mLineUpTips != null) {
                    mLineUpTips.setText(s);
                }
            }
        });
        // Outgoing calls hide the accept and refuse bar and show cancel; incoming calls do the
        // reverse.
        mCallingView.setVisibility(vm.isSend() ? View.GONE : View.VISIBLE);
        mCancelBtn.setVisibility(vm.isSend() ? View.VISIBLE : View.GONE);
    }

    private void setDoctorInfo(InComingVM vm) {
        Glide.with(getContext())
                .load(vm.getIcon())
                .apply(new RequestOptions().placeholder(defaultLoading()))
                .into(mDoctorIcon);
        mDoctorNameText.setText(vm.getName());
    }

    private void bindExpertInfo(InComingVM vm) {
        Glide.with(getContext())
                .load(vm.getIcon())
                .apply(new RequestOptions().placeholder(defaultLoading()))
                .into(mExpertIcon);
        mExpertName.setText(vm.getName());

        mExpertRefuseBtn.setOnClickListener(vm.mRefuseClick);
        mExpertAcceptBtn.setOnClickListener(vm.mAcceptClick);

        mExpertWaitView.startWait();

        mExpertCallingView.setVisibility(View.VISIBLE);
        // Expert calls replace the doctor layout entirely and get no queue display, cancel button
        // or observers.
        mDoctorCallingView.setVisibility(View.GONE);
    }

    private int defaultLoading(){
        return DeviceUtils.isPad(getContext()) ?
                R.drawable.hp_call_default_loading_for_pad
                : R.drawable.hp_call_default_loading;
    }

    public void bindUI(InComingVM vm) {
        try {
            // An exception thrown here is logged, leaving the screen partly bound.
            if(vm.expertCall()){
                bindExpertInfo(vm);
            } else {
                bindDoctorInfo(vm);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }

    }

    private void updateLineupState(boolean lineUp){
        // In the queue the tips and queue image replace the doctor's name; leaving the queue
        // brings the name back.
        int visibility = lineUp ? View.VISIBLE : View.GONE;
        mLineUpTips.setVisibility(visibility);
        mLineUpImage.setVisibility(visibility);
        mDoctorNameText.setVisibility(lineUp ? View.GONE : View.VISIBLE);
    }

    public void update(){
        InComingVM vm = getViewModel();
        // Does nothing before bindData has stored a view model.
        if(vm == null) return;
        setDoctorInfo(vm);
    }

    public void setInComingTitle(String title){
        mCallDesText.setText(title);
    }

    public InComingVM getViewModel() {
        return mVM;
    }

    public void releaseUI() {
        try {
            Logger.e("InComingView releaseUI");
            if(mWaitView != null) {
                mWaitView.stopWait();
            }
            if(mExpertWaitView != null){
                mExpertWaitView.stopWait();
            }
            // Releases the view model as well as stopping animations, so it is the teardown step;
            // stop leaves the view model alive.
            if (getViewModel() != null) {
                getViewModel().release();
            }
        }catch (Exception e){
            Logger.e(e.toString());
        }
    }

    public void showLineUp() {
        try {
            mLineUpImage.setVisibility(View.VISIBLE);
            if(DeviceUtils.isPad(getContext())){
                mLineUpImage.setImageResource(R.drawable.hp_line_up_image_for_pad);
            } else {
                mLineUpImage.setImageResource(R.drawable.hp_line_up_image);
            }
            mLineUpTips.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public void stop(){
        try {
            // Notifies the view model of the accept result before stopping both waiting
            // animations.
            if(getViewModel() != null) getViewModel().onAcceptResult();
            if(mWaitView != null) {
                mWaitView.stopWait();
            }
            if(mExpertWaitView != null){
                mExpertWaitView.stopWait();
            }
        }catch (Exception e){
            Logger.e(e.toString());
        }
    }
}
