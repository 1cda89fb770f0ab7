package com.google.android.vending.expansion.downloader;

/** Replaces the expansion downloader library's progress report; the speed is in KB/s. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public float mCurrentSpeed;

    /**
     * Library also takes time remaining.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mCurrentSpeed = currentSpeed;
    }
}
