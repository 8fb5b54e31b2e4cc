/*
 * Encrypts and decrypts the config text with 3DES in Base64, building the 24-byte key from the
 * given string. Both directions log any failure and give "".
 */
package com.sz.ead.app.hostdownloader;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The text of the host config files: 3DES (DESede/ECB/PKCS5Padding) in Base64. A 16-character
 * key is taken as two-key 3DES, K1 K2 K1.
 */
public class TripleDESHelper {

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private SecretKeySpec mKey;

	public TripleDESHelper(String key) {
		// Pads the key bytes with zeros or cuts them to 24, then the next step copies bytes 0-7
		// over bytes 16-23. A 16-byte key k1k2 becomes k1k2k1, and any key bytes past the
		// sixteenth are lost.
		byte[] bytes = Arrays.copyOf(key.getBytes(), 24);
		System.arraycopy(bytes, 0, bytes, 16, 8);
		mKey = new SecretKeySpec(bytes, "DESede");
	}

	public String encode(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(Constant.TAG, "encode " + e);
			return "";
		}
	}

	/** Gives "" for text that is not under this key. */
	public String decode(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			// A wrong key nearly always fails the padding check and gives "", but now and then it
			// may pass and give garbled text instead.
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			Log.e(Constant.TAG, "decode " + e);
			return "";
		}
	}
}
