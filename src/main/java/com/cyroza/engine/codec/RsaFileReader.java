/*
 * Reads a file made of a 175-byte Base64 header followed by an AES-encrypted body. The header is
 * decrypted with an embedded RSA public key, giving the expected MD5 hex string of the body. The
 * body is then read, hashed through Md5Utils and compared with that string. Only on a match is the
 * body decrypted through AesCipher and returned as UTF-8 text. A mismatch or any exception gives
 * null.
 */
package com.cyroza.engine.codec;

import android.util.Base64;

import com.cyroza.engine.util.CharsetUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * <p>
 * Title: RsaFileReader
 * </p>
 * <p>
 * Description: 读取以RSA签名的md5开头、正文经AES加密的文件，校验通过后返回解密后的文本
 * </p>
 */
public final class RsaFileReader {

	public static String readVerifiedFile(String fileName) {
		File file = new File(fileName);
		RandomAccessFile randomAccessFile = null;
		ByteArrayInputStream bais = null;
		try {
			String encoding = "UTF-8";
			randomAccessFile = new RandomAccessFile(file, "r");
			// Fixed header size; the body starts immediately after these bytes.
			int signatureLen = 175;
			byte[] signature = new byte[signatureLen];
			randomAccessFile.read(signature);
			RSAPublicKey publicKey = parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChJeRBLKVPC4qAP6pTZOF8bSQ8KOchgNnc7dHNZW9hb3RG0udZh14eqwEkKWj1lIE+o0/e2QSshYNeSPj396iP28xMCcIhkRkoDOWTiEOFnTecA4Vm/tyKiTVkj8VlqtkNaVHlKiNZSm/Hhk7bvpPn7kjamW2zIigS2T1besvk0wIDAQAB");
			// On failure decryptRsa returns an empty array, not null. That gives an empty md5Str,
			// which cannot equal a 32-character digest, so the method returns null.
			byte[] md5 = decryptRsa(publicKey, Base64.decode(signature, 0));
			if (md5 != null) {
				String md5Str = new String(md5, encoding);
				long fileLen = randomAccessFile.length();
				// 第一次将签名后的字节读出，第二次读出源文件的字节
				byte[] fileb = new byte[(int) fileLen - signatureLen];
				randomAccessFile.read(fileb);
				String fileMd5 = Md5Utils.md5Bytes(fileb);
				// The comparison is case sensitive, so the signed digest must be in the same
				// uppercase hex form that Md5Utils produces.
				if (md5Str.equals(fileMd5)) {
					bais = new ByteArrayInputStream(fileb);
					CipherInputStream cis = new AesCipher()
							.decryptStream(bais);
					// AES decryption happens as readText pulls bytes through cis.
					return CharsetUtil.readText(cis, "utf-8");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CharsetUtil.closeQuietly(randomAccessFile);
			CharsetUtil.closeQuietly(bais);
		}
		return null;
	}

	/**
	 * Decodes Base64 X.509-encoded public key bytes into an RSA key. Any listed failure returns
	 * null, and decryptRsa turns a null key into an empty result.
	 */
	private static RSAPublicKey parsePublicKey(String base64PublicKey) {
		KeyFactory keyFactory = null;
		try {
			byte[] buffer = Base64.decode(base64PublicKey, 0);
			keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (InvalidKeySpecException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	// 解密
	private static byte[] decryptRsa(RSAPublicKey key, byte[] from) {
		if (key == null) {
			return new byte[0];
		}
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Public-key decryption recovers data encrypted with the matching private key. This is
			// how the signed digest in the header is recovered.
			return cipher.doFinal(from);
		} catch (NoSuchAlgorithmException e1) {
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}
		return new byte[0];
	}
}
