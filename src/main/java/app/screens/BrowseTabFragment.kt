package app.screens

/** The browse screen the navigator opens is [BrowseFragment] (same arguments and actions). */
typealias BrowseTabFragment = BrowseFragment
