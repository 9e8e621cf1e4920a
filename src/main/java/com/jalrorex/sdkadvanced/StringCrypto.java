package com.jalrorex.sdkadvanced;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values stored in the database and the shared preferences (AES with one fixed key
 * and starting vector). The same text always gives the same encrypted text, written as lower-case
 * hex on one line, so a search can match stored values by encrypting what it looks for. Null
 * gives null, and text that does not decrypt gives null; nothing here throws.
 */
final class StringCrypto {

	/**
	 * Changing KEY or IV leaves every stored value undecryptable, and getUncryptedString then
	 * gives null.
	 */
	private static final byte[] KEY = { 0x74, 0x28, (byte) 0xa8, 0x4E, 0x1f, (byte) 0xDC, 0x6e, (byte) 0x84,
			0x3B, (byte) 0x9f, 0x5f, 0x61, (byte) 0xfc, 0x1A, (byte) 0xd9, 0x26 };
	private static final byte[] IV = { 0x11, (byte) 0xa9, 0x5c, 0x30, (byte) 0xf2, 0x47, (byte) 0x8e, 0x06,
			(byte) 0xbd, 0x64, 0x29, (byte) 0xd0, 0x73, 0x1f, (byte) 0xc8, 0x5a };
	/**
	 * Both ways use UTF-8, so the round trip does not depend on the platform default.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private StringCrypto() {
	}

	/**
	 * Padding rounds up to 16-byte blocks. "abc" (3 bytes) gives 16 bytes, or 32 hex characters. A
	 * 16-byte text gives 32 bytes, or 64 hex characters.
	 */
	static String getEncryptedString(String plain) {
		if (plain == null)
			return null;
		byte[] encrypted = encryptByteArray(plain.getBytes(UTF_8));
		if (encrypted == null)
			return null;
		StringBuilder hex = new StringBuilder(encrypted.length * 2);
		for (byte b : encrypted) {
			// The mask keeps negative bytes to two digits; forDigit gives lower case.
			hex.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return hex.toString();
	}

	static String getUncryptedString(String encrypted) {
		// Empty or odd-length text cannot be whole hex bytes.
		if (encrypted == null || encrypted.length() == 0 || encrypted.length() % 2 != 0)
			return null;
		byte[] bytes = new byte[encrypted.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// digit gives -1 for anything that is not hex; upper-case digits are accepted too.
			int high = Character.digit(encrypted.charAt(2 * i), 16);
			int low = Character.digit(encrypted.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
				return null;
			bytes[i] = (byte) (high << 4 | low);
		}
		byte[] plain = decryptByteArray(bytes);
		return plain == null ? null : new String(plain, UTF_8);
	}

	static byte[] encryptByteArray(byte[] plain) {
		return crypt(Cipher.ENCRYPT_MODE, plain);
	}

	static byte[] decryptByteArray(byte[] encrypted) {
		return crypt(Cipher.DECRYPT_MODE, encrypted);
	}

	private static byte[] crypt(int mode, byte[] data) {
		if (data == null)
			return null;
		try {
			// A new Cipher every call, because one instance cannot be shared across threads.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			APIBLogs.e("StringCrypto", "not encrypted or decrypted: " + e);
			return null;
		}
	}
}
