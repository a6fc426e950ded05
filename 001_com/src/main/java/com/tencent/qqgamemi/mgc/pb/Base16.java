/*
 * Converts between byte arrays and hexadecimal text, two characters per byte with the high nibble
 * first. encode always emits upper-case digits. decode returns null for odd-length text or for any
 * character the lookup table rejects, and it can stop after a requested number of bytes.
 */
package com.tencent.qqgamemi.mgc.pb;

public final class Base16
{
    private static final char[] toDigit = "0123456789ABCDEF".toCharArray();
    /**
     * Indexed by character code minus '0', which is why decode range-checks each character against
     * '0' and 'f' before indexing. A negative entry marks a character that is not accepted as a
     * digit.
     */
    private static final int[] fromDigit = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15, 
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13, 14, 15 };

    private Base16()
    {
    }

    public static byte[] decode(String hexString)
    {
        return decode(hexString, Integer.MAX_VALUE);
    }

    /**
     * Example: decode("0A1B2C", 2) stops once two bytes are stored and trims the buffer, giving
     * {0x0A, 0x1B}. The Integer.MAX_VALUE passed by the one-argument form never triggers the early
     * stop.
     */
    public static byte[] decode(String hexString, int length)
    {
        int stringLength = hexString.length();
        if (stringLength % 2 != 0) return null;
        byte[] result = new byte[stringLength / 2];
        int resultLength = 0;
        for (int i = 0; i < stringLength; i += 2)
        {
            int c1 = hexString.charAt(i);
            int c2 = hexString.charAt(i + 1);
            
            if (c1 < '0' || c1 > 'f') return null;
            c1 = fromDigit[c1 - '0'];
            if (c1 < 0) return null;
            
            if (c2 < '0' || c2 > 'f') return null;
            c2 = fromDigit[c2 - '0'];
            if (c2 < 0) return null;
            
            result[resultLength++] = (byte) (((c1 & 0xF) << 4) | (c2 & 0xF));
            if (resultLength >= length) break;
        }
        
        if (resultLength != result.length)
        {
            byte[] newResult = new byte[resultLength];
            System.arraycopy(result, 0, newResult, 0, resultLength);
            result = newResult;
        }
        return result;
    }

    public static String encode(byte[]in)
    {
        if (in == null) return null;
        char[] chars = new char[in.length * 2];
        for (int i = 0, j = 0; i < in.length; ++i)
        {
            byte b = in[i];
            // The unsigned shift plus the mask keeps a negative byte such as 0xA5 from
            // sign-extending, so it encodes as "A5".
            chars[j++] = toDigit[(b >>> 4) & 0xF];
            chars[j++] = toDigit[b & 0xF];
        }
        return new String(chars);
    }
}
