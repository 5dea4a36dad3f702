/*
 * Builds two AES ciphers from one hex-encoded key when the object is constructed, one for
 * encryption and one for decryption, both using ECB mode with PKCS5 padding. The constructor runs
 * the two init methods in order. Each method builds its cipher only while the field is still null.
 * A setup exception is logged, not thrown, and the failing field then stays null. decryptStream
 * wraps a caller's stream around the decrypting cipher.
 */
package com.cyroza.engine.codec;

import com.cyroza.engine.util.HexCodec;
import com.cyroza.engine.util.Logger;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes Encryptor / Decryptor
 */
public final class AesCipher {

	/**
	 * Prefix written at the start of every log message from this class.
	 */
	private static final String TAG = "AesEncryptor";

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public AesCipher() {
		initEnCipherSafe();
		initDeCipherSafe();
	}

	private void initEnCipherSafe() {
		try {
			// The null check makes a repeated call do nothing once the cipher exists.
			if (encryptCipher == null) {
				SecretKeySpec sk = new SecretKeySpec(
						HexCodec.hexToBytes("AES_KEY_HEX_PLACEHOLDER"),
						"AES");
				// This transformation must match the one used to encrypt the data, or decryption
				// produces wrong bytes or a padding error.
				encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				encryptCipher.init(Cipher.ENCRYPT_MODE, sk);
			}
		} catch (NoSuchAlgorithmException e) {
			Logger.error("%s: initEnCipherSafe meets exception", TAG, e);
		} catch (NoSuchPaddingException e) {
			Logger.error("%s: initEnCipherSafe meets exception", TAG, e);
		} catch (InvalidKeyException e) {
			Logger.error("%s: initEnCipherSafe meets exception", TAG, e);
		}
	}

	private void initDeCipherSafe() {
		try {
			if (decryptCipher == null) {
				SecretKeySpec sk = new SecretKeySpec(
						HexCodec.hexToBytes("AES_KEY_HEX_PLACEHOLDER"),
						"AES");
				decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				decryptCipher.init(Cipher.DECRYPT_MODE, sk);
			}
		} catch (NoSuchAlgorithmException e) {
			Logger.error("%s: initDeCipherSafe meets exception", TAG, e);
		} catch (NoSuchPaddingException e) {
			Logger.error("%s: initDeCipherSafe meets exception", TAG, e);
		} catch (InvalidKeyException e) {
			Logger.error("%s: initDeCipherSafe meets exception", TAG, e);
		}
	}

	/**
	 * Bytes read from the returned stream are the decryption of is. Every stream returned by this
	 * object shares the same decryptCipher instance.
	 */
	public CipherInputStream decryptStream(final InputStream is) {
		return new CipherInputStream(is, decryptCipher);
	}
}
