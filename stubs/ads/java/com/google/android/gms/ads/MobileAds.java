/*
 * Stand-in for the mobile ads SDK, which is not served here: there is no ad network, so nothing
 * ever loads, isLoaded() stays false and no reward is ever paid.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
