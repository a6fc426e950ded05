/*
 * Converts between byte arrays and hexadecimal text. encode writes two uppercase digits per byte.
 * decode reads digit pairs through a lookup table and can stop after maxCount bytes. decode
 * returns null for odd-length input or for any character the table marks as non-hex.
 */
package com.tencent.qqgamemi.pbware.crypto;

public final class HexCodec
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    // indexed by (c - '0') for '0'..'f'; -1 marks a non-hex character
    private static final int[] DECODE_TABLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1, -1, 10, 11, 12, 13,
        14, 15, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        10, 11, 12, 13, 14, 15};

    public static byte[] decode(String in)
    {
        // Integer.MAX_VALUE as the limit means the whole string is decoded.
        return decode(in, Integer.MAX_VALUE);
    }

    public static byte[] decode(String in, int maxCount)
    {
        int len = in.length();
        if (len % 2 != 0)
        {
            return null;
        }
        byte[] out = new byte[len / 2];
        int i = 0;
        int bi = 0;
        while (i < len)
        {
            char c0 = in.charAt(i);
            char c1 = in.charAt(i + 1);
            // The range test runs first so that c0 - '0' is a valid table index before the lookup.
            if ((c0 < '0' || c0 > 'f') || DECODE_TABLE[c0 - '0'] < 0)
            {
                return null;
            }
            if ((c1 < '0' || c1 > 'f') || DECODE_TABLE[c1 - '0'] < 0)
            {
                return null;
            }
            out[bi++] = (byte) ((DECODE_TABLE[c0 - '0'] & 0xf) << 4 | DECODE_TABLE[c1 - '0'] & 0xf);
            // With maxCount 2 and input "010203", decoding stops after two bytes. Characters after
            // the stopping point are never validated.
            if (bi >= maxCount)
            {
                break;
            }
            i += 2;
        }
        byte[] ret;
        // An early stop leaves out longer than needed, so it is trimmed to the bi bytes actually
        // written.
        if (bi != out.length)
        {
            ret = new byte[bi];
            System.arraycopy(out, 0, ret, 0, bi);
        }
        else
        {
            ret = out;
        }
        return ret;
    }

    public static String encode(byte[] in)
    {
        if (in == null)
        {
            return null;
        }
        char outChars[] = new char[in.length * 2];
        int ci = 0;
        for (byte b : in)
        {
            // The unsigned shift and the mask pick the high nibble. For example, byte -1 encodes
            // as "FF".
            outChars[ci++] = HEX_DIGITS[(b >>> 4) & 0xf];
            outChars[ci++] = HEX_DIGITS[b & 0xf];
        }
        return new String(outChars);
    }
}
