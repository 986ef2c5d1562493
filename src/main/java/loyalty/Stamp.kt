package loyalty

/**
 * One stamp of a stamp card: its image, whether it is collected, and the reward it gives
 * (autoTrigger false: the consumer taps the collected stamp to claim the reward named rewardName).
 */
class Stamp(
    val id: String?,
    val imageUrl: String?,
    val collected: Boolean,
    val autoTrigger: Boolean,
    val pointValue: Int,
    val rewardName: String?
) {
  /** The card shows one image for all its stamps. */
  var isSingleStamp: Boolean = false
}
