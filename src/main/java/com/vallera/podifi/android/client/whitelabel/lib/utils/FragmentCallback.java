package com.vallera.podifi.android.client.whitelabel.lib.utils;

import androidx.fragment.app.Fragment;

/**
 * Search result listener tied to a fragment: {@link #onResult} runs on the main thread while the
 * fragment is added.
 */
public abstract class FragmentCallback extends FragmentMessageListener {
    public FragmentCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final void handleMessage(Object message) {
        onResult(message);
    }

    public abstract void onResult(Object result);
}
