/*
 * Reads a hex string as a non-negative number, XORs it with a fixed key, and returns the resulting
 * bytes as text in the platform default charset.
 */
package com.cyroza.engine.util;

import java.math.BigInteger;

public final class HexXorDecoder {

	/**
	 * 还原被加密的hex信息
	 * 
	 * @param encryptedHex
	 *            加密过的hex string
	 * @return 解密后的文本
	 */
	public static final String decodeHexXor(String encryptedHex) {
		if (encryptedHex.length() == 0) {
			return "";
		}
		// 解密用的密钥
		BigInteger key = new BigInteger("0933910847463829232312312");
		BigInteger encrypted = null;
		try {
			// 获得要解密的密文
			encrypted = new BigInteger(encryptedHex, 16);
			// 异或
			BigInteger decrypted = encrypted.xor(key);
			// 转成字符串
			return new String(decrypted.toByteArray());
		} catch (Exception e) {
			// Input that is not valid hex also yields an empty string.
			return "";
		}
	}

}
