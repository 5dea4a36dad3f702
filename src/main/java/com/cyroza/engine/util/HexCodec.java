/*
 * Turns a hex string into bytes, two digits per byte with the high digit first.
 */
package com.cyroza.engine.util;

public final class HexCodec {

	/**
	 * 将hex转换成byte[]
	 * 
	 * @param hex
	 * @return 转换后的字节数组，如果hex为空，则返回null
	 */
	public static byte[] hexToBytes(String hex) {
		int length = hex.length();
		if (length <= 0) {
			return null;
		}
		length >>= 1;

		byte rawBytes[] = new byte[length];
		for (int i = 0; i < length; i++) {
			// For example, "3f" gives 3*16+15 = 63. An odd last digit is ignored, and a non-hex
			// digit throws NumberFormatException.
			rawBytes[i] = (byte) (parse(hex, i << 1) * 0x10 + parse(hex, (i << 1) + 1));
		}
		return rawBytes;
	}

	private static int parse(String hex, int charIndex) {
		return Integer.parseInt(hex.substring(charIndex, charIndex + 1), 0x10);
	}

}
