/*
 * Maps only completion and failure states to strings; any other state, which the library names
 * separately, gives state_unknown here.
 */
package com.google.android.vending.expansion.downloader;

import static com.google.android.vending.expansion.downloader.IDownloaderClient.*;

/** Replaces the expansion downloader library's helpers for showing a download. */
public class Helpers {
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case STATE_COMPLETED:
                return R.string.state_completed;
            case STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case STATE_FAILED_FETCHING_URL:
                return R.string.state_failed_fetching_url;
            case STATE_FAILED_SDCARD_FULL:
                return R.string.state_failed_sdcard_full;
            case STATE_FAILED_CANCELED:
                return R.string.state_failed_cancelled;
            case STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }
}
