package com.google.android.vending.licensing;

/** Replaces the licensing library's callback for a licence check's outcome. */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
