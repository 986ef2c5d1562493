package app.screens

/** The list card margins (left, right, top, bottom in dp) are app.ui.content's decoration. */
typealias SpacingItemDecoration = app.ui.content.SpacingItemDecoration

/** The site detail's card margins are the same decoration. */
typealias CardMarginDecoration = app.ui.content.SpacingItemDecoration
