package com.gdcalib;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the CA's native crypto library (GDCA_CM_Native, a .so): the called functions done on
 * the JVM with BouncyCastle's SM2, SM3 and SM4. The device's SM2 key share is d1 = SM3(keyId, PIN,
 * device id) in [1, n-1], as the SDK's PinVerifier makes it; the CA server holds d2, and the key of
 * the certificate is P = (d1*d2)^-1*G - G. An encryption key's envelope (Base64) is C1 (64 bytes),
 * C2 (16), C3 (32) of its SM4 key encrypted to P, then the key itself under SM4. Output lengths go
 * in and out through element 0 of the long arrays; 0 is success.
 */
public class GDCA_CM_Native {
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
    private static final BigInteger N = SM2.getN();

    public static int GDCA_CM_Initialize(byte[] libDir) {
        return 0;
    }

    public static int GDCA_CM_ParseEnvelopData(byte[] envelope, int len, byte[] rc, long[] rcLen, byte[] data, long[] dataLen) {
        try {
            byte[] all = Base64.getDecoder().decode(new String(envelope, 0, len));
            if (all.length <= 112 || all.length - 112 > dataLen[0]) {
                return -1;
            }
            System.arraycopy(all, 0, rc, 0, 112);
            rcLen[0] = 112;
            System.arraycopy(all, 112, data, 0, all.length - 112);
            dataLen[0] = all.length - 112;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int GDCA_CM_SM2EncryptWithCert(byte[] cert, int certLen, byte[] plain, int plainLen, byte[] out, long[] outLen) {
        try {
            byte[] point = Certificate.getInstance(Arrays.copyOf(cert, certLen)).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(SM2.getCurve().decodePoint(point), DOMAIN), new SecureRandom()));
            return put(engine.processBlock(plain, 0, plainLen), out, outLen);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Decrypts content with the envelope's key, opened with the server's part caData (d2^-1*C1). */
    public static int GDCA_CM_SM2Decrypt_PrivateKeyFromCAData(long handle, byte[] keyId, int keyIdLen, byte[] pin, int pinLen,
                                                              byte[] label, int labelLen, byte[] deviceId, int deviceIdLen,
                                                              byte[] caData, int caDataLen, byte[] cryptKey, int cryptKeyLen,
                                                              byte[] content, int contentLen, byte[] out, long[] outLen) {
        try {
            byte[] envelope = Base64.getDecoder().decode(new String(cryptKey, 0, cryptKeyLen));
            return decrypt(share(keyId, keyIdLen, pin, pinLen, deviceId, deviceIdLen), Arrays.copyOf(caData, caDataLen), envelope,
                    Arrays.copyOf(content, contentLen), out, outLen);
        } catch (Exception e) {
            outLen[0] = 0;
            return -1;
        }
    }

    /** As above, with keyEnc the server's part (64 bytes) followed by the envelope. */
    public static int GDCA_CM_SM2Decrypt_B1(byte[] keyId, int keyIdLen, byte[] pin, int pinLen, byte[] label, int labelLen,
                                            byte[] deviceId, int deviceIdLen, byte[] keyEnc, int keyEncLen, byte[] content, int contentLen,
                                            byte[] out, long[] outLen) {
        try {
            return decrypt(share(keyId, keyIdLen, pin, pinLen, deviceId, deviceIdLen), Arrays.copyOf(keyEnc, 64),
                    Arrays.copyOfRange(keyEnc, 64, keyEncLen), Arrays.copyOf(content, contentLen), out, outLen);
        } catch (Exception e) {
            outLen[0] = 0;
            return -1;
        }
    }

    /**
     * First device step of a two-party SM2 signature of the hash e (p1): a nonce k1 (kept in a) and
     * Q1 = k1*G (w) for the server; e again in obu2 and t.
     */
    public static int GDCA_CM_SM2Sign_B1(byte[] data, int dataLen, byte[] pin, int pinLen, byte[] label, int labelLen,
                                         byte[] deviceId, int deviceIdLen, byte[] p1, int p1Len, byte[] r1, int r1Len, byte[] r2, int r2Len,
                                         byte[] a, long[] aLen, byte[] b, long[] bLen, byte[] t, long[] tLen,
                                         byte[] obu2, long[] obu2Len, byte[] w, long[] wLen) {
        if (p1Len != 32) {
            return -1;
        }
        BigInteger k1 = BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), new SecureRandom());
        byte[] q1 = SM2.getG().multiply(k1).getEncoded(false);
        put(BigIntegers.asUnsignedByteArray(32, k1), a, aLen);
        put(new byte[32], b, bLen);
        put(Arrays.copyOf(p1, 32), t, tLen);
        put(Arrays.copyOf(p1, 32), obu2, obu2Len);
        return put(Arrays.copyOfRange(q1, 1, 65), w, wLen);
    }

    /**
     * Second device step: with the server's r and s2 (s1, 64 bytes) and s3 (s2), the signature
     * r || s, s = d1*k1*s2 + d1*s3 - r (mod n).
     */
    public static int GDCA_CM_SM2Sign_B2(byte[] data, int dataLen, byte[] pin, int pinLen, byte[] label, int labelLen,
                                         byte[] deviceId, int deviceIdLen, byte[] a, int aLen, byte[] s1, int s1Len, byte[] s2, int s2Len,
                                         byte[] t, int tLen, byte[] out, long[] outLen) {
        if (aLen != 32 || s1Len != 64 || s2Len != 32) {
            return -1;
        }
        BigInteger d1 = share(data, dataLen, pin, pinLen, deviceId, deviceIdLen);
        BigInteger r = new BigInteger(1, Arrays.copyOf(s1, 32));
        BigInteger s = d1.multiply(new BigInteger(1, Arrays.copyOf(a, 32))).multiply(new BigInteger(1, Arrays.copyOfRange(s1, 32, 64)))
                .add(d1.multiply(new BigInteger(1, Arrays.copyOf(s2, 32)))).subtract(r).mod(N);
        if (s.signum() == 0) {
            return -1;
        }
        byte[] sig = Arrays.copyOf(BigIntegers.asUnsignedByteArray(32, r), 64);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, sig, 32, 32);
        return put(sig, out, outLen);
    }

    private static BigInteger share(byte[] keyId, int keyIdLen, byte[] pin, int pinLen, byte[] deviceId, int deviceIdLen) {
        byte[] h = sm3(Arrays.copyOf(keyId, keyIdLen), Arrays.copyOf(pin, pinLen), Arrays.copyOf(deviceId, deviceIdLen));
        return new BigInteger(1, h).mod(N.subtract(BigInteger.ONE)).add(BigInteger.ONE);
    }

    /** Opens the envelope with d1 and the server's part, then decrypts content (C1C3C2) with its key. */
    private static int decrypt(BigInteger d1, byte[] serverPart, byte[] envelope, byte[] content, byte[] out, long[] outLen) throws Exception {
        ECPoint c1 = point(Arrays.copyOf(envelope, 64));
        ECPoint s = point(serverPart).multiply(d1.modInverse(N)).subtract(c1).normalize();
        byte[] x2 = BigIntegers.asUnsignedByteArray(32, s.getAffineXCoord().toBigInteger());
        byte[] y2 = BigIntegers.asUnsignedByteArray(32, s.getAffineYCoord().toBigInteger());
        byte[] key = Arrays.copyOfRange(envelope, 64, 80);
        byte[] t = kdf(x2, y2, key.length);
        for (int i = 0; i < key.length; i++) key[i] ^= t[i];
        if (!Arrays.equals(sm3(x2, key, y2), Arrays.copyOfRange(envelope, 80, 112))) {
            outLen[0] = 0;
            return -1;
        }
        SM4Engine sm4 = new SM4Engine();
        sm4.init(false, new KeyParameter(key));
        byte[] d = Arrays.copyOfRange(envelope, 112, envelope.length);
        for (int i = 0; i < d.length; i += 16) sm4.processBlock(d, i, d, i);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, d), DOMAIN));
        return put(engine.processBlock(content, 0, content.length), out, outLen);
    }

    private static ECPoint point(byte[] xy) {
        byte[] encoded = new byte[65];
        encoded[0] = 4;
        System.arraycopy(xy, 0, encoded, 1, 64);
        return SM2.getCurve().decodePoint(encoded);
    }

    private static byte[] kdf(byte[] x2, byte[] y2, int len) {
        byte[] out = new byte[len];
        for (int ct = 1, off = 0; off < len; ct++, off += 32) {
            byte[] h = sm3(x2, y2, new byte[]{(byte) (ct >> 24), (byte) (ct >> 16), (byte) (ct >> 8), (byte) ct});
            System.arraycopy(h, 0, out, off, Math.min(32, len - off));
        }
        return out;
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest sm3 = new SM3Digest();
        for (byte[] p : parts) sm3.update(p, 0, p.length);
        byte[] h = new byte[32];
        sm3.doFinal(h, 0);
        return h;
    }

    private static int put(byte[] value, byte[] out, long[] outLen) {
        if (value.length > out.length) {
            outLen[0] = 0;
            return -1;
        }
        System.arraycopy(value, 0, out, 0, value.length);
        outLen[0] = value.length;
        return 0;
    }
}
