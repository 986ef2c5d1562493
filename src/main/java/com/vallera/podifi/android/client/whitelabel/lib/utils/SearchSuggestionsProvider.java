package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.SearchRecentSuggestionsProvider;

/** Keeps the recent search queries the main activity saves and offers them as suggestions. */
public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    /** Must match res/xml/searchable.xml and the manifest's provider entry. */
    public static final String AUTHORITY = "com.imocarwash.belux.SearchSuggestionsProvider";

    public SearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
