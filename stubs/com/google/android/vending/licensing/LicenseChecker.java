package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Replaces the licensing library's checker. Google Play's licence server can't be had here: this
 * stands in for it and always answers not licensed; the policy then decides.
 */
public class LicenseChecker {
    private final APKExpansionPolicy policy;

    /** The key would check the server's signed answer: the stand-in's isn't signed. */
    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        policy.processServerResponse(APKExpansionPolicy.NOT_LICENSED);
        if (policy.allowAccess()) {
            callback.allow(APKExpansionPolicy.NOT_LICENSED);
        } else {
            callback.dontAllow(APKExpansionPolicy.NOT_LICENSED);
        }
    }
}
