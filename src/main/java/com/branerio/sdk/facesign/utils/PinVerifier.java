/*
 * Runs a two-step key enrolment. createCertificate makes a key and parks its JSON entry in the
 * static pending slot, and one of the save methods then moves that entry into the preferences file
 * under the server's uuid and empties the slot. Later calls find the entry by uuid. verify and
 * signHash decrypt the RSA private key with the PIN through privateKey and cipher, and resetPin
 * locks it again under a new PIN through lock. store and pending are static, so every instance
 * shares them while each keeps its own callback. init has to run first, since every lookup reads
 * the store it sets.
 */
package com.branerio.sdk.facesign.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store. A new key waits until the server's certificate uuid for it is saved; then
 * it is kept under that uuid. RSA keys (certificate types 0 and 2) are kept encrypted under the PIN
 * and sign here (SHA256withRSA); an SM2 key (type 1) is the device's share of a key split with the
 * CA server, derived from keyId, PIN and device, so that only the native SM2 calls use it. The
 * auto-PIN keys use the device id as their PIN. Results go to the PinCallback: onPinCreated(public
 * key, key id) for a new key and (uuid, new PIN) for a changed PIN; onPinVerified(signature), or
 * null when the PIN is wrong.
 */
public class PinVerifier {

    public interface PinCallback {
        void onPinCreated(String value, String extra);

        void onPinVerified(String result);
    }

    /**
     * Set only by init. Every static method reads it, so any call before init fails on a null
     * store.
     */
    private static SharedPreferences store;
    /**
     * The newest created entry not yet saved. A second createCertificate before a save replaces
     * it, and save clears it after one use.
     */
    private static JSONObject pending;
    private final PinCallback callback;

    public PinVerifier() {
        this(null);
    }

    public PinVerifier(PinCallback callback) {
        this.callback = callback;
    }

    public static void init(Application application) {
        store = application.getSharedPreferences("gdca_keystore", Context.MODE_PRIVATE);
    }

    /**
     * False for a null uuid. Otherwise true for any stored entry, RSA or SM2, without checking the
     * PIN.
     */
    public static boolean certExists(Context context, String uuid) {
        return uuid != null && store.contains(uuid);
    }

    /**
     * This and the next three methods answer the same stored-entry question as certExists.
     */
    public static boolean hasLocalCert(Context context, String uuid) {
        return certExists(context, uuid);
    }

    public static boolean hasCert(Context context, String uuid) {
        return certExists(context, uuid);
    }

    public static boolean hasPin(Context context, String uuid) {
        return certExists(context, uuid);
    }

    public static boolean isPinSaved(Context context, String uuid) {
        return certExists(context, uuid);
    }

    /**
     * All four save methods commit the pending entry under uuid through save.
     */
    public static boolean saveCloudCert(Context context, String uuid) {
        return save(uuid);
    }

    public static boolean saveLocalCert(Context context, String uuid) {
        return save(uuid);
    }

    public static boolean saveCert(Context context, String uuid) {
        return save(uuid);
    }

    public static boolean saveKeyCert(Context context, String uuid) {
        return save(uuid);
    }

    /**
     * Synchronized on the class, like the write of pending in createCertificate, so setting,
     * reading and clearing the slot do not interleave.
     */
    private static synchronized boolean save(String uuid) {
        if (pending == null || uuid == null) {
            return false;
        }
        // commit writes synchronously and reports success. pending is cleared even when the write
        // fails, so a failed save needs a newly created key.
        boolean saved = store.edit().putString(uuid, pending.toString()).commit();
        pending = null;
        return saved;
    }

    public boolean verify(Context context, String uuid, String pin) {
        // True only when the entry decrypts under pin. An SM2 entry stores no "key" field, so it
        // always gives false here.
        return privateKey(uuid, pin) != null;
    }

    public void sign(Context context, String certUuid, String pin, String certSN, String data, Object extra) {
        signHash(context, certUuid, pin, certSN, data, extra);
    }

    public void verifyPin(Context context, String certUuid, String pin, String certSN, String data, Object extra) {
        signHash(context, certUuid, pin, certSN, data, extra);
    }

    /** Signs data (its UTF-8 text) with the key of certUuid unlocked by pin. */
    public void signHash(Context context, String certUuid, String pin, String certSN, String data, Object extra) {
        // Stays null for a wrong PIN, an SM2 entry, null data or any other exception, and the
        // callback receives that null.
        String signature = null;
        try {
            byte[] key = privateKey(certUuid, pin);
            if (key != null) {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
                s.update(data.getBytes("UTF-8"));
                signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            signature = null;
        }
        // The callback runs on the calling thread, once per call, after the signing work.
        if (callback != null) callback.onPinVerified(signature);
    }

    /** A key protected by the device id, for the auto-PIN mode. */
    public void requestPin(Context context, String deviceId, int certType) {
        createCertificate(context, deviceId, certType);
    }

    public void createCertificate(Context context, String pin, int certType) {
        String publicKey = null;
        String keyId = null;
        try {
            JSONObject entry = new JSONObject();
            // 1 takes the SM2 path. Every other value, 0 and 2 included, makes an RSA key.
            if (certType == 1) {
                byte[] id = new byte[8];
                new SecureRandom().nextBytes(id);
                // Eight random bytes become a 16-character hex keyId, which is also an input to
                // the share.
                keyId = hex(id);
                X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
                // The share is recomputed from keyId, the prefixed PIN and the device id, so the
                // entry holds no private value for SM2.
                BigInteger d1 = sm2Share(keyId, "00" + pin, DeviceInfo.getDeviceId(context), sm2.getN());
                // The public point is G times the share's inverse mod n, encoded uncompressed:
                // 0x04, then X and Y, 65 bytes on this 256-bit curve.
                publicKey = Base64.encodeToString(sm2.getG().multiply(d1.modInverse(sm2.getN())).getEncoded(false), Base64.NO_WRAP);
                entry.put("alg", "SM2");
            } else {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                byte[] pub = pair.getPublic().getEncoded();
                publicKey = Base64.encodeToString(pub, Base64.NO_WRAP);
                // For RSA the keyId is the SHA-1 of the encoded public key, which gives 40 hex
                // characters.
                keyId = hex(MessageDigest.getInstance("SHA-1").digest(pub));
                entry.put("alg", "RSA");
                // Only the RSA private key is stored, encrypted under the PIN by lock.
                lock(entry, pair.getPrivate().getEncoded(), pin);
            }
            entry.put("keyId", keyId).put("publicKey", publicKey);
            synchronized (PinVerifier.class) {
                pending = entry;
            }
        } catch (Exception e) {
            // A null publicKey marks failure. keyId may still hold a value if the exception came
            // after it was set.
            publicKey = null;
        }
        if (callback != null) callback.onPinCreated(publicKey, keyId);
    }

    /**
     * Checks oldPin by decrypting, then locks the same key under newPin with a fresh salt and iv,
     * keeping alg, keyId and publicKey.
     */
    public void resetPin(Context context, String uuid, String oldPin, String newPin) {
        String result = null;
        try {
            byte[] key = privateKey(uuid, oldPin);
            if (key != null) {
                JSONObject entry = new JSONObject(store.getString(uuid, null));
                lock(entry, key, newPin);
                // result becomes uuid only after the commit succeeds. A wrong old PIN or an SM2
                // entry leaves it null.
                if (store.edit().putString(uuid, entry.toString()).commit()) result = uuid;
            }
        } catch (Exception e) {
            result = null;
        }
        if (callback != null) callback.onPinCreated(result, newPin);
    }

    /** The device's SM2 key share: SM3(keyId, PIN, device id) as a number in [1, n-1]. */
    static BigInteger sm2Share(String keyId, String pin, String deviceId, BigInteger n) {
        SM3Digest sm3 = new SM3Digest();
        for (String part : new String[]{keyId, pin, deviceId}) {
            byte[] bytes = part.getBytes();
            sm3.update(bytes, 0, bytes.length);
        }
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return new BigInteger(1, out).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
    }

    /**
     * Each call draws a new 16-byte salt and a 12-byte GCM nonce. Both are saved beside the
     * ciphertext because decryption needs them.
     */
    private static void lock(JSONObject entry, byte[] key, String pin) throws Exception {
        byte[] salt = new byte[16];
        byte[] iv = new byte[12];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        entry.put("salt", Base64.encodeToString(salt, Base64.NO_WRAP)).put("iv", Base64.encodeToString(iv, Base64.NO_WRAP))
                .put("key", Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, pin, salt, iv).doFinal(key), Base64.NO_WRAP));
    }

    /** The private key of uuid, or null when there is none or the PIN is wrong. */
    private static byte[] privateKey(String uuid, String pin) {
        try {
            // A null uuid or pin gives null before the store is read.
            String text = uuid == null || pin == null ? null : store.getString(uuid, null);
            JSONObject entry = text == null ? null : new JSONObject(text);
            if (entry == null || !entry.has("key")) {
                return null;
            }
            // GCM checks its 128-bit tag, so a wrong PIN makes doFinal throw, and the catch turns
            // that into null instead of wrong key bytes.
            return cipher(Cipher.DECRYPT_MODE, pin, Base64.decode(entry.getString("salt"), Base64.NO_WRAP),
                    Base64.decode(entry.getString("iv"), Base64.NO_WRAP)).doFinal(Base64.decode(entry.getString("key"), Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String pin, byte[] salt, byte[] iv) throws Exception {
        // PBKDF2 with 10000 rounds stretches the PIN and salt into a 256-bit AES key, and the same
        // inputs always give the same key.
        byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
        // The derived key bytes are zeroed once the cipher holds its own key.
        Arrays.fill(k, (byte) 0);
        return c;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so n bytes give 2n characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
