/*
 * Keys AES with a SHA-256 digest of salt, application id and device id, unlike the library's
 * PBKDF2 key and CBC cipher with a checked header.
 */
package com.google.android.vending.licensing;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Replaces the licensing library's obfuscator: AES keyed from the salt, application id and device id. */
public class AESObfuscator {
    private final SecretKeySpec key;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            key = new SecretKeySpec(digest.digest((applicationId + deviceId).getBytes(UTF_8)), 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String obfuscate(String original) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, original.getBytes(UTF_8)));
    }

    String unobfuscate(String obfuscated) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(obfuscated)), UTF_8);
    }

    private byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
