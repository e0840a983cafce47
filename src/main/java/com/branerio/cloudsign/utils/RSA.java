/*
 * Wraps the native "pkisdk" library for RSA keys, signing and PKCS#7. Each instance is tied to
 * native state through a private constructor, then either given a fresh key pair by newRSA or
 * filled from a PIN-protected file by loadRSA. The public methods pass their arguments straight to
 * native calls that use that state. close hands the state back through _release.
 */
package com.branerio.cloudsign.utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class RSA {
	static {
		// Runs once when the class initializes, so the library is loaded before any native method
		// can be called.
		System.loadLibrary("pkisdk");
	}

	/**
	 * Handle to the native state; the Java code here only sets it to zero and never reads it.
	 */
	private long mNativeContext = 0;

	private RSA() {
		// A WeakReference lets native code refer back to this object without that reference alone
		// keeping it reachable.
		native_setup(new WeakReference<RSA>(this));
	}

	public void close() {
		_release();
	}

	public static RSA newRSA() {
		RSA rsa = new RSA();
		// With no size given, a 2048-bit key pair is generated.
		rsa.new_rsa(2048);
		return rsa;
	}

	public static RSA newRSA(int bits) {
		RSA rsa = new RSA();
		rsa.new_rsa(bits);
		return rsa;
	}

	public static RSA loadRSA(File filePath, String pincode)
			throws RsaLoadException {
		RSA rsa = new RSA();
		// A failed load releases the native state at once and returns null instead of throwing.
		if (rsa.load(filePath.getAbsolutePath(), pincode)) {
			return rsa;
		} else {
			rsa._release();
		}
		return null;
	}

	public boolean save(File filePath, String pincode) {
		return save(filePath.getAbsolutePath(), pincode);
	}

	public byte[] getPublicKey() {
		return get_public_key();
	}

	public byte[] sha1Sign(byte[] data) {
		return sha1_sign(data);
	}

	public boolean verifySign(byte[] sign, byte[] publicKey) {
		return verify_sign(sign, publicKey);
	}
	
	public byte[] pkcs7Sha1Sign(String certPath, byte[] plaintextData) {
		return pkcs7_sign_by_sha1(certPath, plaintextData);
	}
	
	public static boolean pkcs7Sha1Verify(byte[] signedDataBase64) {
		return pkcs7_verify_sign(signedDataBase64);
	}
	
	public byte[] encryptByPrivateKey(byte[] inData) {
		return encryptWithPrivateKey(inData);
	}

	public byte[] decryptByPublicKey(byte[] inData) {
		return decryptWithPublicKey(inData);
	}

	public byte[] sha256Sign(byte[] data) {
		return sha256_sign(data);
	}

	public boolean verifySha256sign(byte[] data, byte[] signBytes) {
		return verify_sha256sign(data, signBytes);
	}
	
	public byte[] pkcs7SignBySha256(String certPath, byte[] plaintextData) {
		return pkcs7_sign_by_sha256(certPath, plaintextData);
	}
	
	public byte[] pkcs7SignContentBySha256(byte[] content, byte[] privKey) {
		// One-element array that lets the native call write a length back; content and privKey
		// must be non-null, since their lengths are read.
		int[] len = new int[] { -1};
		return pkcs7_sign_content_by_sha256(content, content.length, privKey, privKey.length, len);
	}
	
	private native void new_rsa(int bits);

	public native byte[] encryptWithPrivateKey(byte[] inData);

	public native byte[] decryptWithPublicKey(byte[] inData);

	private native boolean load(String filePath, String pin);

	private native boolean save(String filePath, String pin);

	public native String test();

	private native byte[] get_public_key();

	private native byte[] sha1_sign(byte[] data);

	private native boolean verify_sign(byte[] sign, byte[] publicKey);

	public native byte[] decrypt(byte[] inData);

	public native byte[] sha256withRSA(byte[] data);

	public native byte[] sha256withRSAByKey(byte[] data, byte[] pkcs8data);

	private native byte[] sha256_sign(byte[] data);

	private native boolean verify_sha256sign(byte[] data, byte[] signBytes);

	private final native void _release();

	private final native void native_setup(Object refWeak);

	// pkcs7 sign
	private native byte[] pkcs7_sign_by_sha1(String certPath, byte[] plaintextData);
	
	private native byte[] pkcs7_sign_by_sha256(String certPath, byte[] message);
	
	private native byte[] pkcs7_sign_content_by_sha256(byte[] message, int len1, byte[] signature, int len2, int[] result);
	
	/**
	 * Static, so verification needs no key pair or instance.
	 */
	private static native boolean pkcs7_verify_sign(byte[] signedDataBase64);

	public class RsaLoadException extends Exception {

		private static final long serialVersionUID = 1L;

	}
}
