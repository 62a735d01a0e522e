package com.google.android.gms.ads.reward;

/**
 * Stand-in for the reward of Google's mobile ads SDK, which no registry here serves. Nothing reads
 * one, so it has no members.
 */
public interface RewardItem {
}
