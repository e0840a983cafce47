/*
 * Pairs encryptData and decryptData over one framing, a fresh random 16-byte IV followed by the
 * ciphertext. Both rely on cipher to derive the key from the app secret and the per-call key, such
 * as ApiConfig's nonce.
 */
package com.branerio.sdk.facesign.utils;

import android.util.Base64;

import com.branerio.sdk.facesign.SdkManager;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's channel to the CA server: AES-128/CBC under SHA-256(appSecret + key), data as
 * Base64(iv + ciphertext).
 */
public class CryptoUtils {

    public static byte[] decryptData(String data, String key) {
        try {
            byte[] all = Base64.decode(data, Base64.NO_WRAP);
            // Bad Base64, data shorter than 16 bytes, a wrong key or bad padding all surface as
            // IllegalArgumentException.
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
        } catch (Exception e) {
            throw new IllegalArgumentException("undecryptable data", e);
        }
    }

    static String encryptData(byte[] data, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
        // For example, 32 plaintext bytes pad to 48, and adding the 16 IV bytes makes 64 bytes,
        // which encode to 88 characters.
        byte[] all = Arrays.copyOf(iv, 16 + enc.length);
        System.arraycopy(enc, 0, all, 16, enc.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest((SdkManager.getApp_secret() + key).getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Only the first 16 of SHA-256's 32 digest bytes form the key, which gives AES-128.
        c.init(mode, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
