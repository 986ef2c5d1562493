package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragments whose arguments are never null.
 */
public final class BundleHelper {
    private BundleHelper() {
    }

    /** The fragment, given an empty argument bundle when it has none. */
    public static <T extends Fragment> T bundle(T fragment) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        return fragment;
    }
}
