package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Replaces the expansion downloader library's view of the download service from its client. */
public interface IDownloaderService {
    /**
     * Library has more.
     */
    void onClientUpdated(Messenger clientMessenger);
}
