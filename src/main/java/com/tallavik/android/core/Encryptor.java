/*
 * Encrypt and Decrypt share one 256-bit AES key from key(), which is loaded into the static field
 * once per process. A value is a 12-byte random IV followed by the ciphertext and the 16-byte GCM
 * tag, Base64-encoded without line breaks, and Decrypt splits that same layout.
 * SynapseSDK.AppContext must be set before the first call, since key() reads the preferences
 * through it.
 */
package com.tallavik.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials the SDK stores (AES-GCM, Base64 text). The key is made on first use
 * on this device and kept in the app's private preferences.
 */
public class Encryptor
{
	private static final String PREFS = "SynapseSDK.key";
	private static final int IV_LENGTH = 12;
	private static SecretKey key;

	public static String Encrypt(String plain) throws UnsupportedEncodingException
	{
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on every call, so equal plain texts encrypt to different values
			// and no IV repeats under the same key.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
			// For example, "abc" gives 12 + 3 + 16 = 31 bytes, which is 44 Base64 characters.
			return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String Decrypt(String encrypted) throws GeneralSecurityException, UnsupportedEncodingException
	{
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		// A value no longer than the IV holds no ciphertext or tag. A changed value, or one made
		// with another key, fails in doFinal with an AEADBadTagException, which is a
		// GeneralSecurityException.
		if (data.length <= IV_LENGTH)
			throw new GeneralSecurityException("not an encrypted value");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	/**
	 * Synchronized so that two first callers cannot each generate and store a different key.
	 */
	private static synchronized SecretKey key() throws GeneralSecurityException
	{
		if (key == null)
		{
			SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String stored = prefs.getString("key", null);
			if (stored == null)
			{
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
				// commit writes synchronously, so the key is on disk before any value encrypted
				// with it can be stored.
				prefs.edit().putString("key", stored).commit();
			}
			key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
		}
		return key;
	}
}
