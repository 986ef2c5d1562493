package app.screens

/** A search's results: a browse screen with a back-stack entry of its own, apart from the Offers list. */
class SearchBrowseFragment : BrowseFragment()
