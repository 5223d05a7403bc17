// Stands in for the ad SDK's com.bytedance.sdk.openadsdk.TTRewardVideoAd (not served):
// showing plays the ad through on the main looper (show, complete, reward, close); after a test's own
// setTestSkipped(true) the user skips it (show, skip, close) and earns no reward.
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

    private static volatile boolean sTestSkipped;
    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    /** Only for tests: the next ads are skipped. */
    public static void setTestSkipped(boolean skipped) {
        sTestSkipped = skipped;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Shows no video; the callbacks come in one main-looper turn, not over the ad's playback.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            mListener.onAdShow();
            if (sTestSkipped) {
                mListener.onSkippedVideo();
                mListener.onAdClose();
                return;
            }
            mListener.onVideoComplete();
            mListener.onRewardVerify(true, mSlot.getRewardAmount(), mSlot.getRewardName());
            mListener.onAdClose();
        });
    }
}
