/*
 * Grants access only when the last kept answer is LICENSED, without the library's validity period
 * or retry allowance, and keeps no file names or sizes.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/** Replaces the licensing library's expansion policy: the last answer and its URLs, kept obfuscated. */
public class APKExpansionPolicy {
    static final int LICENSED = 0x0100;
    static final int NOT_LICENSED = 0x0231;

    private final SharedPreferences preferences;
    private final AESObfuscator obfuscator;

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
        preferences = context.getSharedPreferences("APKExpansionPolicy", Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
    }

    public void resetPolicy() {
        preferences.edit().clear().commit();
    }

    /** Keeps the answer's code and its URLs, a line each. */
    void processServerResponse(int response, String... expansionUrls) {
        preferences.edit().putString("answer", obfuscator.obfuscate(response + "\n" + String.join("\n", expansionUrls)))
                .commit();
    }

    private String[] answer() {
        String kept = preferences.getString("answer", null);
        return kept == null ? new String[] {""} : obfuscator.unobfuscate(kept).split("\n");
    }

    public boolean allowAccess() {
        return answer()[0].equals(String.valueOf(LICENSED));
    }

    public int getExpansionURLCount() {
        return answer().length - 1;
    }

    public String getExpansionURL(int index) {
        return answer()[index + 1];
    }
}
