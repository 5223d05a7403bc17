// Stands in for the ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd (not served):
// showing plays the ad through on the main looper (show, complete, reward, close).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            mListener.onAdShow();
            mListener.onVideoComplete();
            mListener.onRewardVerify(true, mSlot.getRewardAmount(), mSlot.getRewardName());
            mListener.onAdClose();
        });
    }
}
