package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.vallera.podifi.android.sdk.message.MessageListener;

import java.lang.ref.WeakReference;

/**
 * SDK result listener tied to a fragment: the result is handed to {@link #handleMessage} on the
 * main thread, and dropped when the fragment is gone or no longer added. Subclasses override
 * either {@link #onMessage} (to take every result as it arrives) or {@link #handleMessage}.
 */
public abstract class FragmentMessageListener implements MessageListener<Object> {
    public final WeakReference<Fragment> fragmentRef;

    public FragmentMessageListener(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public boolean isFragmentActive() {
        Fragment fragment = fragmentRef.get();
        return fragment != null && fragment.isAdded();
    }

    @Override
    public void onMessage(final Object message) {
        Runnable deliver = () -> {
            if (isFragmentActive()) {
                handleMessage(message);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    public void handleMessage(Object message) {
    }
}
