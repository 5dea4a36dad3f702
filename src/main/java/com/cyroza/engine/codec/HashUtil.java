/*
 * Computes a 32-bit hash of the first length bytes of an array. Three accumulators start from a
 * seed derived from length. Each full 12-byte block is added into them and stirred by a mix step.
 * The remaining 1 to 12 bytes go through a switch, then through a final mix, and c becomes the
 * result.
 */
package com.cyroza.engine.codec;

/**
 * <p>
 * Title: HashUtil
 * </p>
 */
public final class HashUtil {

	/**
	 * 对data的前length个字节计算32位哈希值
	 */
	public static int hash(byte[] data, int length) {
		long a, b, c;
		int pos = 0;
		// All three accumulators start from the same length-dependent value, so equal bytes hashed
		// with different lengths start from different states.
		a = b = c = 0xdeadbeef + length + 12;
		// The loop runs only while more than 12 bytes remain, so the last 1 to 12 bytes always go
		// to the switch. For example, with length 24 the loop runs once and the second 12 bytes
		// fall to case 12.
		while (length > 12) {
			a += data[pos + 0] + (data[pos + 1] << 8) + (data[pos + 2] << 16)
					+ (data[pos + 3] << 24);
			b += data[pos + 4] + (data[pos + 5] << 8) + (data[pos + 6] << 16)
					+ (data[pos + 7] << 24);
			c += data[pos + 8] + (data[pos + 9] << 8) + (data[pos + 10] << 16)
					+ (data[pos + 11] << 24);
			/* --- Mix --- */
			a -= c;
			a ^= rotateLeft((int) c, 4);
			c += b;
			b -= a;
			b ^= rotateLeft((int) a, 6);
			a += c;
			c -= b;
			c ^= rotateLeft((int) b, 8);
			b += a;
			a -= c;
			a ^= rotateLeft((int) c, 16);
			c += b;
			b -= a;
			b ^= rotateLeft((int) a, 19);
			a += c;
			c -= b;
			c ^= rotateLeft((int) b, 4);
			b += a;
			/* --- /Mix --- */

			length -= 12;
			pos += 12;
		}
		// Each case falls through into the next one. With a tail of 5 bytes, data[pos+4] goes into
		// b, and data[pos+3] down to data[pos] go into a, each shifted by 24, 16, 8 and 0 bits.
		switch (length) {
		case 12:
			c += data[pos + 11] << 24;
		case 11:
			c += data[pos + 10] << 16;
		case 10:
			c += data[pos + 9] << 8;
		case 9:
			c += data[pos + 8];
		case 8:
			b += data[pos + 7] << 24;
		case 7:
			b += data[pos + 6] << 16;
		case 6:
			b += data[pos + 5] << 8;
		case 5:
			b += data[pos + 4];
		case 4:
			a += data[pos + 3] << 24;
		case 3:
			a += data[pos + 2] << 16;
		case 2:
			a += data[pos + 1] << 8;
		case 1:
			a += data[pos + 0];
			break;
		// Only reached when the original length is 0, because the loop always leaves 1 to 12
		// bytes. The seed is returned without the final mix.
		case 0:
			return (int) c;
		}
		/* --- Final Mix --- */
		c ^= b;
		c -= rotateLeft((int) b, 14);
		a ^= c;
		a -= rotateLeft((int) c, 11);
		b ^= a;
		b -= rotateLeft((int) a, 25);
		c ^= b;
		c -= rotateLeft((int) b, 16);
		a ^= c;
		a -= rotateLeft((int) c, 4);
		b ^= a;
		b -= rotateLeft((int) a, 14);
		c ^= b;
		c -= rotateLeft((int) b, 24);
		/* --- /Final Mix --- */
		return (int) c;
	}

	/**
	 * Rotates the 32-bit value left by count bits. Every call here passes a count between 4 and
	 * 25.
	 */
	private static long rotateLeft(int value, int count) {
		return value << count | value >>> 32 - count;
	}

}
