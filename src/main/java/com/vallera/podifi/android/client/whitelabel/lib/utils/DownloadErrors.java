package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.app.DownloadManager;

/**
 * Why a download failed: each code 1 to 9 stands for one of DownloadManager's error reasons and
 * has a text for the user.
 */
public final class DownloadErrors {
    /** The code of the unknown error. */
    public static final int UNKNOWN = 5;

    private static final int[] REASONS = {
            DownloadManager.ERROR_FILE_ERROR,
            DownloadManager.ERROR_UNHANDLED_HTTP_CODE,
            DownloadManager.ERROR_HTTP_DATA_ERROR,
            DownloadManager.ERROR_TOO_MANY_REDIRECTS,
            DownloadManager.ERROR_UNKNOWN,
            DownloadManager.ERROR_INSUFFICIENT_SPACE,
            DownloadManager.ERROR_DEVICE_NOT_FOUND,
            DownloadManager.ERROR_CANNOT_RESUME,
            DownloadManager.ERROR_FILE_ALREADY_EXISTS,
    };

    private static final String[] TEXTS = {
            "the file could not be written",
            "the server answered with an unexpected code",
            "the data could not be received",
            "too many redirects",
            "unknown error",
            "not enough storage space",
            "no storage device found",
            "the download could not be resumed",
            "the file already exists",
    };

    private DownloadErrors() {
    }

    /** Every code. */
    public static int[] codes() {
        int[] codes = new int[REASONS.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** The DownloadManager reason the code stands for. */
    public static int reasonOf(int code) {
        return REASONS[code - 1];
    }

    /** The text for the user. */
    public static String textOf(int code) {
        return TEXTS[code - 1];
    }
}
