// Stands in for the ad SDK's com.bytedance.sdk.openadsdk.AdSlot (not served): the ad request, built by its Builder.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the reward name and amount; every other setter drops its value, unlike the ad SDK,
 * whose slot carries them into the ad request.
 */
public class AdSlot {
    private String mRewardName;
    private int mRewardAmount;

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setRewardName(String name) {
            mSlot.mRewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            mSlot.mRewardAmount = amount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
