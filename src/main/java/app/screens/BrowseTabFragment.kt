package app.screens

/** The browse screen the navigator opens is [BrowseFragment] (same arguments and actions). */
typealias BrowseTabFragment = BrowseFragment

/** A search's results: a browse screen with a back-stack entry of its own, apart from the Offers list. */
class SearchBrowseFragment : BrowseFragment()
