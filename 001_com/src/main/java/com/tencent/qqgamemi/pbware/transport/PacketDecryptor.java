package com.tencent.qqgamemi.pbware.transport;

/**
 * <pre>
 * Decrypts a range of data with given key.
 * </pre>
 * @see TeaDecryptor
 */
public class PacketDecryptor {

    public static byte[] decryptRange(byte[] in, int off, int len, byte[] key) {
        if (in == null || key == null) {
            return null;
        }

        byte[] in2 = new byte[len];
        System.arraycopy(in, off, in2, 0, len);

        byte[] key2 = new byte[key.length];
        System.arraycopy(key, 0, key2, 0, key.length);

        return new TeaDecryptor().decrypt(in2, key2);
    }

}
