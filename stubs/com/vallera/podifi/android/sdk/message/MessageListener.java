// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): receives the server's answer to a call, on the main thread.
package com.vallera.podifi.android.sdk.message;

public interface MessageListener<T> {
    void onMessage(T message);
}
