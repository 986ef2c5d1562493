package com.vallera.podifi.android.client.whitelabel.lib.utils

import com.vallera.podifi.android.sdk.model.LoyaltyScheme

/**
 * The stamp grid of a stamp card. The card holds as many stamps as its highest reward tier's
 * point value; the first stamps, as many as the balance (at most the card's size), are collected.
 * Each tier gives its reward at the stamp numbered by its point value.
 */
class StampCalculation private constructor(
    val scheme: LoyaltyScheme,
    /** Stamps shown on the card. */
    val totalShow: Int,
    /** The points a full card is worth. */
    val totalValue: Int,
    /** Stamps collected on the card. */
    val roundNumber: Int,
    /** Stamp number (1-based) to the index of the reward tier given at that stamp. */
    val rewardTierIndexes: Map<Int, Int>
) {
  /** Every stamp of the card is collected. */
  val closed: Boolean
    get() = totalShow > 0 && roundNumber >= totalShow

  /** A reward tier has been reached. */
  val reward: Boolean
    get() = rewardTierIndexes.keys.any { it in 1..roundNumber }

  /** One stamp is missing for the full card. */
  val oneToGo: Boolean
    get() = totalShow - roundNumber == 1

  companion object {
    @JvmStatic
    fun calculate(scheme: LoyaltyScheme): StampCalculation {
      val tiers = scheme.getRewardTiers() ?: emptyList()
      val indexes = HashMap<Int, Int>()
      tiers.forEachIndexed { index, tier ->
        if (tier != null && tier.getPointValue() > 0) indexes[tier.getPointValue()] = index
      }
      val total = indexes.keys.maxOrNull() ?: 0
      val points = scheme.getLoyaltyPoints()?.getPointsTotal() ?: 0
      return StampCalculation(scheme, total, total, points.coerceIn(0, total), indexes)
    }
  }
}
