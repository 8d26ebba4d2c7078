/*
 * Turns a seed string and a preference value into an encrypted Base64 string and back. Both
 * methods build their key from the same seed through getKey. decrypt reads its IV from the first
 * 16 decoded bytes, which is where encrypt writes it, so the two methods must keep the same byte
 * layout.
 */
package com.Renrivo.android.Helpers;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings for the preferences with AES. The key is the first 16 bytes of the SHA-256 of
 * the seed; the result is Base64 of a random IV followed by the cipher text.
 */
public class Encryption
{
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;

	public static String encrypt(String _strSeed, String _strClearText) throws Exception
	{
		Logger.enter();
		byte[] baIv = new byte[IV_SIZE];
		// A fresh IV on each call means encrypting the same text twice gives different output.
		new SecureRandom().nextBytes(baIv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(_strSeed), new IvParameterSpec(baIv));
		byte[] baEncrypted = cipher.doFinal(_strClearText.getBytes("UTF-8"));
		// Example: 5 bytes of UTF-8 pad to 16 cipher bytes, so this buffer holds 32 bytes before
		// Base64.
		byte[] baResult = new byte[IV_SIZE + baEncrypted.length];
		System.arraycopy(baIv, 0, baResult, 0, IV_SIZE);
		System.arraycopy(baEncrypted, 0, baResult, IV_SIZE, baEncrypted.length);
		return Base64.encodeToString(baResult, Base64.NO_WRAP);
	}

	public static String decrypt(String _strSeed, String _strEncrypted) throws Exception
	{
		Logger.enter();
		byte[] baData = Base64.decode(_strEncrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// Input that decodes to fewer than 16 bytes makes the IV spec throw.
		cipher.init(Cipher.DECRYPT_MODE, getKey(_strSeed), new IvParameterSpec(baData, 0, IV_SIZE));
		return new String(cipher.doFinal(baData, IV_SIZE, baData.length - IV_SIZE), "UTF-8");
	}

	private static SecretKeySpec getKey(String _strSeed) throws Exception
	{
		byte[] baHash = MessageDigest.getInstance("SHA-256").digest(_strSeed.getBytes("UTF-8"));
		// Only bytes 0 to 15 of the 32-byte digest are used, which gives an AES-128 key.
		return new SecretKeySpec(baHash, 0, 16, "AES");
	}
}
