// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to a search; the result is null when it failed.
package com.vallera.podifi.android.sdk.message;

import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResult;

public class SearchResultMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final Search search;
    private final SearchResult result;

    public SearchResultMessage(Type type, Search search, SearchResult result) {
        this.type = type;
        this.search = search;
        this.result = result;
    }

    public Type getType() {
        return type;
    }

    public Search getSearch() {
        return search;
    }

    public SearchResult getResult() {
        return result;
    }
}
