/*
 * Produces MD5 digests of strings, byte arrays and files, always rendered as uppercase hex through
 * toHex. A null or empty string gives an empty result, and so does a null array. The file variant
 * also returns an empty string on any exception. md5Short builds on md5Hex.
 */
package com.cyroza.engine.codec;

import android.text.TextUtils;

import com.cyroza.engine.util.CharsetUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5Utils.
 * md5算法的常用工具类 
 */
public final class Md5Utils {

	/**
	 * 进制转换表
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 把字节数组转化为大写十六进制字符串
	 * 
	 * @param buf 字节数组
	 * @return 转化后的字符串，buf为null时返回空串
	 */
	public static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// Writes the high nibble first, so the byte 0x3A becomes "3A".
			result.append(HEX_DIGITS[(buf[i] & 0xf0) >>> 4])
					.append(HEX_DIGITS[buf[i] & 0x0f]);
		}
		return result.toString();
	}

	/**
	 * 字符串做Md5 Hash
	 */
	public static String md5Hex(String s) {
		String Digest = "";
		if (TextUtils.isEmpty(s)) {
			return Digest;
		}
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// The string is encoded with the platform default charset, so the digest depends on
			// that default.
			algorithm.update(s.getBytes(Charset.defaultCharset()));
			byte[] messageDigest = algorithm.digest();
			Digest = toHex(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return Digest;

	}

	/**
	 * 计算字符串的32位Md5十六进制串，取中间16位
	 */
	public static String md5Short(String content) {
		String md5 = md5Hex(content);
		if (TextUtils.isEmpty(md5)) {
			return "";
		}
		// A 32-character digest yields the 16 characters at indexes 8 through 23.
		return md5.substring(8, 24);
	}

	public static String md5OfFile(String fileName) {
		InputStream is = null;
		try {
			MessageDigest md;
			// Reads the file in 1 KB chunks, so it is never held in memory all at once.
			byte[] buf = new byte[1024];
			int len = 0;
			is = new FileInputStream(fileName);
			md = MessageDigest.getInstance("MD5");
			while ((len = is.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not hashing succeeded. is is still null here if the file could not
			// be opened.
			CharsetUtil.closeQuietly(is);
		}
		return "";
	}

	public static String md5Bytes(byte[] bytes) {
		// Only null is rejected; an empty array is still hashed.
		if (bytes == null) {
			return "";
		}

		String ret = "";
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] md5 = md.digest();
			ret = toHex(md5);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
