package com.vallera.podifi.android.client.whitelabel.lib.utils;

import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.LoyaltySchemeBalance;
import com.vallera.podifi.android.sdk.model.RewardTier;

import java.util.List;

/**
 * How far a stamp card is filled: the stamps the card holds (the highest reward tier's point
 * value) and the stamps collected on it (the balance, at most the card's size).
 */
public final class StampCollectionState {
    /** Stamps collected on the card. */
    public final int currentCount;
    /** Stamps the card holds. */
    public final int maxCount;
    public final int collectedCount;
    public final int totalCount;
    /** Stamps (or image segments) shown. */
    public final int totalToShow;
    /** The progress step shown when one image stands for the whole card: the stamps collected. */
    public final int tierIndex;

    private StampCollectionState(int current, int max) {
        this.currentCount = current;
        this.maxCount = max;
        this.collectedCount = current;
        this.totalCount = max;
        this.totalToShow = max;
        this.tierIndex = current;
    }

    public static StampCollectionState from(LoyaltyScheme scheme) {
        int max = cardSize(scheme);
        LoyaltySchemeBalance balance = scheme == null ? null : scheme.getLoyaltyPoints();
        int points = balance == null ? 0 : Math.max(balance.getPointsTotal(), 0);
        return new StampCollectionState(Math.min(points, max), max);
    }

    /** The highest point value among the scheme's reward tiers; 0 without tiers. */
    static int cardSize(LoyaltyScheme scheme) {
        int max = 0;
        List<RewardTier> tiers = scheme == null ? null : scheme.getRewardTiers();
        if (tiers != null) {
            for (RewardTier tier : tiers) {
                if (tier != null && tier.getPointValue() > max) {
                    max = tier.getPointValue();
                }
            }
        }
        return max;
    }
}
