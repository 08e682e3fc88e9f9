/*
 * Stand-in for the mobile ads SDK, which is not served here: there is no ad network, so nothing
 * ever loads, isLoaded() stays false and no reward is ever paid.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
