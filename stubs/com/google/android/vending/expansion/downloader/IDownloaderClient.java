package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Replaces the expansion downloader library's client callbacks and the download states they report. */
public interface IDownloaderClient {
    /**
     * Library's other states are missing.
     */
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED_SDCARD_FULL = 17;
    int STATE_FAILED_CANCELED = 18;
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
