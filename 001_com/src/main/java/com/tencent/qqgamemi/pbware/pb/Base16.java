package com.tencent.qqgamemi.pbware.pb;

/**
 * This class provides Base16 encoding and decoding as defined by RFC 3548.
 */
public final class Base16 {
	private final static char toDigit[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * There is no point for anyone else to instantiate this class.
	 */
	private Base16() {
	}

	public static byte[] decode(String substring) {
		return decode(substring, Integer.MAX_VALUE);
	}

	private final static int fromDigit[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1,
			-1, -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, 10, 11, 12, 13, 14, 15 };

	/**
	 * Performs Base16 decoding as defined by RFC 3548.
	 * 
	 * @param str
	 *            the string to decode
	 * @param max
	 *            the number of bytes after which decoding stops
	 * @return the decoded bytes, or <tt>null</tt> if <tt>str</tt> was malformed.
	 */
	public static byte[] decode(String str, int max) {
		int length = str.length();

		// make sure we didn't receive a string containing an odd number of
		// characters
		if (length % 2 != 0)
			return null;

		byte[] data = new byte[length / 2];

		int index = 0;
		int out = 0;
		char c = '\0';

		for (index = 0; index < length;) {
			// get the first letter of a pair
			c = str.charAt(index++);

			if (c < '0' || c > 'f')
				return null;

			int left = fromDigit[c - '0'];

			if (left < 0)
				return null;

			// get the second letter of a pair
			c = str.charAt(index++);

			if (c < '0' || c > 'f')
				return null;

			int right = fromDigit[c - '0'];

			if (right < 0)
				return null;

			data[out++] = (byte) (((left & 0x0F) << 4) | (right & 0x0F));

			// stop once max bytes have been written
			if (out >= max)
				break;
		}

		// if we didn't use all of our data, allocate a new array
		if (out != data.length) {
			byte[] temp = new byte[out];
			System.arraycopy(data, 0, temp, 0, out);
			data = temp;
		}

		return data;
	}

	/**
	 * Performs Base16 encoding as defined by RFC 3548.
	 * 
	 * @param ad
	 *            the bytes to encode, or null
	 * @return the encoded string, or <tt>null</tt> if <tt>ad</tt> was
	 *         <tt>null</tt>.
	 */
	public static String encode(byte[] ad) {
		if (ad == null)
			return null;

		final char[] ac = toDigit;

		char[] chars = new char[ad.length * 2];

		for (int i = 0, j = 0; i < ad.length; i++) {
			byte byte0 = ad[i];
			chars[j++] = ac[(byte0 >>> 4) & 0xF];
			chars[j++] = ac[byte0 & 0xF];
		}

		return new String(chars);
	}
}
