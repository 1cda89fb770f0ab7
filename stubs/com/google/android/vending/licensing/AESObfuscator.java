package com.google.android.vending.licensing;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Replaces the licensing library's obfuscator: AES keyed from the salt, application id and device id. */
public class AESObfuscator {
    private final byte[] salt;
    private final byte[] id;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.id = (applicationId + deviceId).getBytes(UTF_8);
    }

    String obfuscate(String original) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, original.getBytes(UTF_8)));
    }

    String unobfuscate(String obfuscated) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(obfuscated)), UTF_8);
    }

    private byte[] crypt(int mode, byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(digest.digest(id), 0, 16, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
