// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the answer to a sync: the configuration and, with a consumer logged in, the wallet.
package com.vallera.podifi.android.sdk.message;

public class SyncWithServerMessage extends BaseMessage {
    public enum Type {
        SUCCESS, FAILED, FAILED_NO_CONNECTION
    }

    private final Type type;
    private final SearchResultMessage searchResultMessage;

    public SyncWithServerMessage(Type type, SearchResultMessage searchResultMessage) {
        this.type = type;
        this.searchResultMessage = searchResultMessage;
    }

    public Type getType() {
        return type;
    }

    public SearchResultMessage getSearchResultMessage() {
        return searchResultMessage;
    }
}
