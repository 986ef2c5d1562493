package com.vallera.podifi.android.client.whitelabel.lib.utils;

import androidx.fragment.app.Fragment;

/**
 * A result listener (a login's, a search's) tied to a fragment: {@link #onResult} runs on the main
 * thread while the fragment is added.
 */
public abstract class ResultCallback extends FragmentMessageListener {
    public ResultCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final void handleMessage(Object message) {
        onResult(message);
    }

    public abstract void onResult(Object result);
}
