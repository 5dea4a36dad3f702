package com.cyroza.engine.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

	/**
	 * 转换成英文小写
	 * 
	 * @param s
	 * @return 小写，如果参数为NULL，则返回空字串
	 */
	public static String toLowerCase(String s) {
		// Both null and empty input return an empty string rather than throwing.
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		// Locale.US keeps the result independent of the device locale.
		return s.toLowerCase(Locale.US);
	}

	/**
	 * 过滤无用字串
	 * 
	 * @param str
	 * @return 如果字符串为空或者为“null”，则返回空串
	 */
	public static String sanitizeString(String str) {
		// The literal text "null" is treated like a missing value.
		return TextUtils.isEmpty(str) || TextUtils.equals("null", str) ? "" : str;
	}

	/**
	 * 返回URL中的最后一个完整路径
	 * 
	 * @param url
	 *            url
	 * @param defaultSegment
	 *            若url中没有路径，则返回该默认值
	 * @return 返回url中的最后一个完整路径
	 */
	public static String getLastPathSegment(String url, String defaultSegment) {
		if (!TextUtils.isEmpty(url)) {
			// split drops trailing empty strings, so "a/b/" yields "b"; an input of only slashes
			// gives an empty array and throws.
			String[] parts = url.split("/");
			String lastPart = parts[parts.length - 1];
			if (!TextUtils.isEmpty(lastPart)) {
				return lastPart;
			}
		}
		return defaultSegment;
	}

	/**
	 * 取得一段内容的字符集，
	 * 
	 * @param contentType
	 *            任意的内容字串
	 * @return 字符集的英文名
	 */
	public static String extractCharset(String contentType) {
		// Content-Type: text/html; charset=gb2312
		Pattern pattern = Pattern.compile("^(.+?)charset=(.+?)$");
		// contentType must be non-null; input without "charset=" falls back to utf-8.
		Matcher matcher = pattern.matcher(contentType);
		String charset = "utf-8";
		if (matcher.find()) {
			charset = matcher.group(2).trim();
			if (TextUtils.isEmpty(charset)) {
				charset = "utf-8";
			}
		}
		return charset;
	}

	/**
	 * 比较版本的大小<br />
	 * 用非字母数字字符分割版本号，然后从左至右逐级比较，先比较数值（非数字按Integer.MAX_VALUE计），数值相同再按字符串比较
	 * 
	 * @param firstVersion
	 *            a string representing version
	 * @param secondVersion
	 *            another string representing version to compare
	 * 
	 * @return if firstVersion > secondVersion, return a number
	 *         > 0<br/>
	 *         if firstVersion = secondVersion, return 0<br/>
	 *         else return a number < 0<br/>
	 * 
	 */
	public static int compareVersions(String firstVersion,
			String secondVersion) {
		if (TextUtils.isEmpty(firstVersion)
				&& TextUtils.isEmpty(secondVersion)) {
			return 0;
		}
		if (TextUtils.isEmpty(firstVersion)) {
			return -1;
		}
		if (TextUtils.isEmpty(secondVersion)) {
			return 1;
		}
		String[] firstSegments = firstVersion.split("[^a-zA-Z0-9]+");
		String[] secondSegments = secondVersion.split("[^a-zA-Z0-9]+");
		int min = Math.min(firstSegments.length, secondSegments.length);
		// The loop runs one past the shorter length so that the length checks below decide between
		// otherwise equal prefixes.
		for (int i = 0; i <= min; ++i) {
			if (i == firstSegments.length) {
				if (i == secondSegments.length) {
					return 0;
				} else {
					// A version that is a prefix of the other sorts lower, e.g. "1.2" < "1.2.1".
					return -1;
				}
			}
			if (i == secondSegments.length) {
				return 1;
			}
			// Non-numeric segments count as Integer.MAX_VALUE, so "1.a" sorts above "1.9".
			final int baseNumber = Integer.MAX_VALUE;
			int firstNumber = baseNumber;
			try {
				firstNumber = Integer.parseInt(firstSegments[i]);
			} catch (Exception ex) {

			}
			int secondNumber = baseNumber;
			try {
				secondNumber = Integer.parseInt(secondSegments[i]);
			} catch (Exception ex) {

			}
			if (firstNumber != secondNumber) {
				// Subtraction can overflow when one side is MAX_VALUE and the other negative or
				// large; it is fine for ordinary small numbers.
				return firstNumber - secondNumber;
			}
			// Equal numbers with different text, e.g. "01" and "1", fall back to string order.
			int temp = firstSegments[i].compareTo(secondSegments[i]);
			if (temp == 0)
				continue;
			return temp;
		}
		return 0;
	}

}
