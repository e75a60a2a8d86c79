package com.evdafen.sa.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of passwords kept in the configuration tables. The key comes from the
 * configuration file (ENCRYPTION_KEY); the cipher text is hex, so it never holds the separators
 * the stored values are split on.
 */
public class EncryptDecrypt {

	private static final String ALGORITHM = "AES";

	// A missing password is kept as an empty one, so the stored value always has its field
	public static String encrypt(String plainText) {
		try {
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal((plainText == null ? "" : plainText).getBytes(StandardCharsets.UTF_8));
			// Hex doubles the length. An empty password pads to one 16-byte block, which is stored
			// as 32 hex characters.
			return HexFormat.of().formatHex(encrypted);
		} catch (Exception e) {
			throw new IllegalStateException("EncryptDecrypt.encrypt() failed", e);
		}
	}

	public static String decrypt(String cipherText) {
		if (cipherText == null) {
			return null;
		}
		try {
			// parseHex rejects odd-length or non-hex text, and that surfaces as
			// IllegalStateException like any cipher failure.
			byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(HexFormat.of().parseHex(cipherText));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("EncryptDecrypt.decrypt() failed", e);
		}
	}

	private static Cipher getCipher(int mode) throws Exception {
		String key = Configurator.getInstance().getProperty("ENCRYPTION_KEY");
		if (key == null) {
			throw new IllegalStateException("ENCRYPTION_KEY is not set in the configuration file");
		}
		// The SHA-256 of the configured key, cut to its first 16 bytes, gives a 128-bit AES key
		// whatever the length of the key string.
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(keyBytes, ALGORITHM));
		return cipher;
	}
}
