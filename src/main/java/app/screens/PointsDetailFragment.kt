package app.screens

/** The points card detail the navigator opens is [LoyaltyCardFragment] (same newInstance). */
typealias PointsDetailFragment = LoyaltyCardFragment
