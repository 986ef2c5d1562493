package com.vallera.podifi.android.client.whitelabel.lib.utils;

import androidx.fragment.app.Fragment;

import com.vallera.podifi.android.sdk.PodifiSdk;

/**
 * Login and account result listener tied to a screen; results reach {@link #handleLoginMessage}
 * on the main thread while the screen is added (see {@link FragmentMessageListener}).
 */
public abstract class MessageCallback extends FragmentMessageListener {
    public MessageCallback(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final void handleMessage(Object message) {
        handleLoginMessage(message);
    }

    public void handleLoginMessage(Object message) {
    }

    /** The SDK of the application the screen runs in. */
    public PodifiSdk getPodifiSdk() {
        Fragment fragment = fragmentRef.get();
        return fragment == null ? null : AppUtils.getApplication(fragment.requireContext()).sdk;
    }
}
