/*
 * Drives the consultation call screen. It inflates a fixed layout and wires its buttons, and it
 * adapts the controls for sound devices (job button shown, tools toggle and camera switch removed)
 * and for pads. bindData ties the view to a ChatVM by registering observers that update the timer,
 * bottom bar, audio mode, hang-up state and tips; tip updates are posted to the tip view so they
 * run on the UI thread. The connecting overlay animates from construction until connected() or
 * audio mode hides it, and resumeConnect shows it again. The certificate window is built lazily
 * from the last job URL and is dropped whenever a new URL is bound.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.DeviceType;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.module.innovation.InnovationConfig;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.video.avchat.viewModel.ChatVM;
import com.galmenix.android.sdk.uikit.utils.DeviceUtils;
import com.galmenix.android.sdk.uikit.widget.WaitView;
import com.galmenix.android.sdk.utils.HHActivityCompat;
import com.orhanobut.logger.Logger;

public class ChatView extends FrameLayout {
    private ImageView mDoctorIcon;
    private View mBottomLayout;
    private Button mPhotosBtn;
    private TextView mTimeLabel;
    private Button mHangupBtn;
    private Button mSwitchButton;
    private Button mShowJobBtn;
    private ImageView mWaterMark;
    private TextView mTipsText;
    private UploadView mUploadView;
    private CertificateWindow mCertificateView;
    /**
     * Job URL from the last setDoctorInfo, read only when a certificate window is first created.
     */
    private String mCertificateUrl;
    private TextView mCartonView;
    private ChatToolsView mToolsView;
    private ImageView mShowToolsView;
    private View mConnectLayout;
    private WaitView mConnectWaitView;
    private DoctorInfoView mDoctorInfoView;
    /**
     * Assigned in bindData only after initSurface and setDoctorInfo return, so if they fail it
     * stays null and the switch and flash handlers do nothing.
     */
    private ChatVM mViewModel;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void onJobClick(View v) {
        showJob(true);
    }

    private void onToolsClick(View v) {
        showTools();
    }

    private void onSwitchClick(View v) {
        if (null != mViewModel) {
            mViewModel.onSwitchCamera();
            mToolsView.resumeFlash();
        }
    }

    private void closeTools() {
        mToolsView.setVisibility(GONE);
        // On sound devices the tools toggle is never shown, so closing the panel leaves it hidden.
        if (!isSoundDevice())
            mShowToolsView.setVisibility(VISIBLE);
    }

    /**
     * Reuses one window, which keeps the URL it was first bound with. setDoctorInfo nulls it on a
     * new job URL so that the next call binds the new one.
     */
    private CertificateWindow createCertificateView() {
        if (null == mCertificateView) {
            mCertificateView = new CertificateWindow(getContext());
            mCertificateView.bind(mCertificateUrl);
        }
        return mCertificateView;
    }

    private void setTipsVisible(boolean isShow) {
        updateTipsVisible(isShow);
    }

    private void initToolsView() {
        mToolsView = findViewById(R.id.tools);
        mToolsView.addListener(id -> onToolsAction(id));
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_av_chating_layout, this);
        initWidget();
    }

    private void initWidget() {
        mDoctorIcon = findViewById(R.id.doctor_icon);
        mBottomLayout = findViewById(R.id.bottom_control);
        mPhotosBtn = findViewById(R.id.photos);
        mTimeLabel = findViewById(R.id.time_label);
        mHangupBtn = findViewById(R.id.hand_up);
        mSwitchButton = findViewById(R.id.change);
        mWaterMark = findViewById(R.id.watermark);
        mTipsText = findViewById(R.id.tips);
        mUploadView = findViewById(R.id.upload);
        mShowJobBtn = findViewById(R.id.showJob);
        mCartonView = findViewById(R.id.carton);
        initToolsView();
        mShowToolsView = findViewById(R.id.showTools);
        mConnectWaitView = findViewById(R.id.connect_wait);
        mConnectLayout = findViewById(R.id.connect_layout);
        mShowJobBtn.setOnClickListener(v -> onJobClick(v));
        mShowToolsView.setOnClickListener(v -> onToolsClick(v));
        mDoctorInfoView = findViewById(R.id.hh_doctor_info);
        mSwitchButton.setOnClickListener(v -> onSwitchClick(v));

        // On sound devices the photos button gets the pad icon when the camera is enabled.
        // Otherwise its whole container is made INVISIBLE, so it keeps its layout space.
        if (isSoundDevice()) {
            mShowJobBtn.setVisibility(VISIBLE);
            mDoctorInfoView.setVisibility(GONE);
            if (SdkSettings.openCamera) {
                final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.hh_av_chat_photos_for_pad);
                mPhotosBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                if (null != icon) {
                    // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                    // size is used.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    mPhotosBtn.setCompoundDrawables(null, icon, null, null);
                }
            } else
                findViewById(R.id.photos_layout).setVisibility(INVISIBLE);
            mSwitchButton.setVisibility(GONE);
            mShowToolsView.setVisibility(GONE);
        } else {
            mDoctorInfoView.setVisibility(InnovationConfig.showDoctor ? VISIBLE : GONE);
        }
        if (DeviceUtils.isPad(getContext())) {
            mDoctorIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Starts the connecting animation, which runs until connected() stops it.
        mConnectWaitView.startWait();
    }

    private boolean isSoundDevice() {
        return SdkSettings.getDeviceType() == DeviceType.SOUND;
    }

    private void showTools() {
        mToolsView.setVisibility(VISIBLE);
        mShowToolsView.setVisibility(GONE);
    }

    private void updateAudioUI(boolean isAudio) {
        if (null == mDoctorIcon) return;
        // Audio mode shows the doctor's photo instead of the watermark and hides the flash
        // controls. The camera switch is disabled but stays visible.
        int iconVisible = isAudio ? VISIBLE : GONE;
        int watermarkVisible = isAudio ? GONE : VISIBLE;
        mDoctorIcon.setVisibility(iconVisible);
        mToolsView.showFlashLayout(!isAudio);
        mWaterMark.setVisibility(watermarkVisible);
        mSwitchButton.setEnabled(!isAudio);
        // Entering audio mode counts as connected and dismisses the overlay; leaving audio mode
        // does not bring the overlay back.
        if (isAudio) {
            connected();
        }
    }

    private void updateTipsVisible(boolean isShow) {
        if (null == mTipsText) return;
        int visible = isShow ? VISIBLE : GONE;
        mTipsText.setVisibility(visible);
    }

    public void bindData(ChatVM vm) {
        try {
            // If initSurface or a later step throws, the remaining wiring is skipped and the
            // exception is only logged.
            vm.initSurface(this);
            setDoctorInfo(vm);
            this.mViewModel = vm;
            mHangupBtn.setOnClickListener(vm.mHangUp);
            mPhotosBtn.setOnClickListener(vm.mStartCameraClick);
            vm.mVideoTime.addObservable(time -> setTimeText(time));
            vm.hideControl.addObservable(hide -> setBottomHidden(hide));
            vm.isAudio.addObservable(isAudio -> updateAudioUI(isAudio));
            vm.onScreenClick = this::closeTools;
            vm.disableHangup.addObservable(disable -> setHangupDisabled(disable));
            // Applies audio mode at once when the model is already in it.
            if (vm.isAudio.get()) updateAudioUI(true);
            vm.showTips.addObservable(show -> postTipsVisible(show));
            vm.mTips.addObservable(tips -> postTipsText(tips));
            // A logo replaces the watermark image only on non-sound devices, and only when a logo
            // URL is set.
            if (!TextUtils.isEmpty(vm.getLogo())
                    && !isSoundDevice()) {
                Glide.with(getContext()).asBitmap().load(vm.getLogo())
                    .apply(new RequestOptions().centerInside()).into(mWaterMark);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }


    public void connected() {
        try {
            mConnectLayout.setVisibility(GONE);
            mConnectWaitView.stopWait();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void releaseUI() {
        try {
            mConnectWaitView.stopWait();
            // The wait animation is always stopped, but the certificate window is dismissed only
            // while HHActivityCompat.isDead reports false for the context.
            if (HHActivityCompat.isDead(getContext())) return;
            if (null != mCertificateView && mCertificateView.isShowing()) {
                mCertificateView.dismiss();
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public void resetHangup() {
        if (mHangupBtn != null) {
            mHangupBtn.setEnabled(true);
        }
    }

    public void resumeConnect() {
        try {
            mConnectLayout.setVisibility(VISIBLE);
            mConnectWaitView.startWait();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void setDoctorInfo(ChatVM vm) {
        try {
            mToolsView.setVisibility(GONE);
            // The photos button needs both the model's showPhotos and SdkSettings.openCamera;
            // otherwise INVISIBLE keeps its slot in the bottom bar.
            mPhotosBtn.setVisibility(vm.showPhotos() && SdkSettings.openCamera
                ? VISIBLE : INVISIBLE);
            if (isSoundDevice())
                mShowToolsView.setVisibility(GONE);
            else
                mShowToolsView.setVisibility(vm.showPhotos() ? VISIBLE : GONE);
            Glide.with(getContext()).asBitmap().load(vm.getPhotoUrl())
                .apply(new RequestOptions().centerCrop()).into(mDoctorIcon);
            mDoctorInfoView.bind(vm.getDoctorInfo());
            // With no job URL, both job entry points are hidden. With a URL, the tools panel
            // offers the job, sound devices also show the standalone button, and other devices
            // leave that button's visibility unchanged.
            if (TextUtils.isEmpty(vm.getJobUrl())) {
                mToolsView.hiddenJob();
                mShowJobBtn.setVisibility(GONE);
            } else {
                mToolsView.showJob();
                if (isSoundDevice())
                    mShowJobBtn.setVisibility(VISIBLE);
                mCertificateUrl = vm.getJobUrl();
                // Dismisses any open certificate window before dropping it, so a new URL gets a
                // fresh window bound to it; the connecting animation keeps running.
                if (null != mCertificateView && mCertificateView.isShowing())
                    mCertificateView.dismiss();
                mCertificateView = null;
            }
        } catch (Exception e) {
            Log.e("HH", e.getMessage());
        }
    }

    public void setPhotosVM(MRecordInfo vm, OnClickListener listener) {
        if (null != mUploadView) {
            mUploadView.bind(vm);
            mUploadView.setOnClickListener(listener);
        }
    }

    /**
     * Passing false does nothing; it does not close a window that is already open.
     */
    public void showJob(boolean show) {
        if (show) {
            CertificateWindow window = createCertificateView();
            // The bottom control bar is passed as the view the window is shown against.
            window.showCertificate(mBottomLayout);
        }
    }

    private void setTimeText(String time) {
        mTimeLabel.setText(time);
    }

    private void setHangupDisabled(boolean disabled) {
        try {
            mHangupBtn.setEnabled(!disabled);
        } catch (Exception e) {
            Log.e("HH", e.getMessage());
        }
    }

    private void setBottomHidden(boolean hide) {
        mBottomLayout.setVisibility(hide ? GONE : VISIBLE);
    }

    private void onToolsAction(ChatToolsView.ToolsId id) {
        try {
            // flash hands the model's onFlash result to the tools panel. job opens the certificate
            // and then closes the panel. Other ids are ignored, and a null id throws inside the
            // try and is only logged.
            switch (id) {
                case flash:
                    if (null != mViewModel)
                        mToolsView.onFlash(mViewModel.onFlash());
                    break;
                case job:
                    showJob(true);
                    closeTools();
                    break;
                case close:
                    closeTools();
                    break;
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private void postTipsText(String tips) {
        if (null != mTipsText) {
            // Posting defers the text change to the view's UI-thread queue, whichever thread the
            // observer fires on.
            mTipsText.post(() -> setTipsText(tips));
        }
    }

    private void postTipsVisible(boolean isShow) {
        if (null != mTipsText) {
            mTipsText.post(() -> setTipsVisible(isShow));
        }
    }

    private void setTipsText(String tips) {
        mTipsText.setText(tips);
    }
}
