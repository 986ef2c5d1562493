package drawing

/**
 * The style of a loyalty counter: its text is drawn inside the counter badge.
 */
interface LoyaltyDrawerStyle : TextDrawerStyle
