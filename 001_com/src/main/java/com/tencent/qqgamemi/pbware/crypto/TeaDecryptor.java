/*
 * Decrypts data from a chained TEA cipher. decrypt checks the length and reads the padding count
 * from the first decrypted block. It then skips the header, copies out the payload and requires a
 * zero trailer. processBlock moves through the input 8 bytes at a time: it XORs the next cipher
 * block into the running state, then runs decryptBlock, which performs 16 TEA rounds with the
 * 16-byte key. Progress is shared through instance fields that each decrypt call resets.
 */
package com.tencent.qqgamemi.pbware.crypto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class TeaDecryptor
{
    private byte[] key;
    private byte[] block;
    /**
     * Input position of the cipher block most recently folded in, counted from offset.
     */
    private int blockOffset;
    private byte[] output;
    private Random random = new Random();
    /**
     * Input bytes decrypted so far; processBlock compares this with length to detect the end.
     */
    private int consumed;
    private boolean verifyPadding = true;
    private int readOffset;
    /**
     * Position within the current 8-byte block; the value 8 means the block is used up and
     * processBlock must run.
     */
    private int index;
    private int step;

    private static long readBigEndian(byte[] bytes, int offset, int length)
    {
        long out = 0;
        int end = length > 4 ? offset + 4 : offset + length;
        for (int i = offset; i < end; ++i)
        {
            out = (out << 8) | (bytes[i] & 0xff);
        }
        return out & 0xffffffffl;
    }

    // CBC-style TEA decryption with a random-length header and a 7 byte zero trailer
    protected byte[] decrypt(byte[] input, int offset, int length, byte[] keyBytes)
    {
        int outputLength;
        readOffset = 0;

        blockOffset = 0;
        this.key = keyBytes;

        // previous cipher block; all zero until the first block has been consumed
        byte[] previous = new byte[offset + 8];
        // Input must consist of whole 8-byte blocks, at least two of them. For example, 20 bytes
        // returns null.
        if (length % 8 != 0 || length < 16)
        {
            return null;
        }

        block = decryptBlock(input, offset);
        // The low three bits of the first plaintext byte give the padding count, from 0 to 7.
        index = block[0] & 0x7;
        // Besides the padding, the code removes 1 count byte, 2 further header bytes and a 7-byte
        // trailer. For example, 16 bytes with index 3 leave 16-3-10 = 3 output bytes.
        outputLength = length - index - 10;

        if (outputLength < 0)
        {
            return null;
        }

        for (int i = offset; i < previous.length; i++)
        {
            previous[i] = 0;
        }

        output = new byte[outputLength];

        readOffset = 0;

        blockOffset = 8;
        consumed = 8;
        index++;
        step = 1;
        // Skips two more header bytes, pulling in the next block if the current one runs out.
        while (step <= 2)
        {
            if (index < 8)
            {
                index++;
                step++;
            }
            if (index == 8)
            {
                if (!processBlock(input, offset, length))
                {
                    return null;
                }
                previous = input;
            }
        }

        outputLength = 0;
        while (outputLength != output.length)
        {
            if (index < 8)
            {
                // Each plaintext byte is the decrypted state XOR the matching byte of the previous
                // cipher block, located through readOffset.
                output[outputLength] = (byte) ((previous[readOffset + offset + index] ^ block[index]));
                outputLength++;
                index++;
            }
            if (index == 8)
            {
                // readOffset is set before processBlock advances blockOffset, so it still points
                // at the block being left behind.
                readOffset = blockOffset - 8;
                if (!processBlock(input, offset, length))
                {
                    return null;
                }
                previous = input;
            }
        }
        step = 1;
        while (step < 8)
        {
            if (index < 8)
            {
                // Any non-zero trailer byte, as from a wrong key or damaged data, makes decrypt
                // return null.
                if (((previous[readOffset + offset + index] ^ block[index])) != 0)
                {
                    return null;
                }
                index++;
            }
            if (index == 8)
            {
                readOffset = blockOffset;
                if (!processBlock(input, offset, length))
                {
                    return null;
                }
                previous = input;
            }
            step++;
        }
        return output;
    }

    protected byte[] decrypt(byte[] input, byte[] keyBytes)
    {
        return decrypt(input, 0, input.length, keyBytes);
    }

    private byte[] decryptBlock(byte[] data, int offset)
    {
        byte[] out = null;
        try
        {
            // sum starts at 16 × delta modulo 2^32 (0x9e3779b9 × 16 = 0x9e3779b90, low 32 bits
            // 0xe3779b90). It drops by delta each round, undoing the rounds in reverse order.
            long v0 = readBigEndian(data, offset, 4), v1 = readBigEndian(data, offset + 4, 4), sum = 0xe3779b90l & 0xffffffffl, delta = 0x9e3779b9l & 0xffffffffl;
            long k0 = readBigEndian(key, 0, 4), k1 = readBigEndian(key, 4, 4), k2 = readBigEndian(key, 8, 4), k3 = readBigEndian(key,
                12, 4);
            int n = 16;
            while (n-- > 0)
            {
                v1 -= ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >>> 5) + k3);
                // Masking after each step emulates 32-bit unsigned wraparound inside a long.
                v1 &= 0xffffffffl;
                v0 -= ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5) + k1);
                v0 &= 0xffffffffl;
                sum -= delta;
                sum &= 0xffffffffl;
            }
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(8);
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // writeInt emits big-endian bytes, matching the order readBigEndian reads.
            dataOut.writeInt((int) v0);
            dataOut.writeInt((int) v1);
            dataOut.close();
            out = byteOut.toByteArray();
        }
        catch (IOException e)
        {

        }
        return out;
    }

    private byte[] decryptBlock(byte[] data)
    {
        return decryptBlock(data, 0);
    }

    private boolean processBlock(byte[] input, int offset, int length)
    {
        index = 0;
        while (index < 8)
        {
            // When the input is exhausted, processBlock returns true without decrypting, which
            // lets the trailer loop finish on the last block.
            if (consumed + index >= length)
            {
                return true;
            }
            block[index] ^= input[blockOffset + offset + index];
            index++;
        }

        // decryptBlock reads the key field, so decrypt must have set it first.
        block = decryptBlock(block);
        // A null here comes from decryptBlock's IOException path and makes decrypt return null.
        if (block == null)
        {
            return false;
        }
        consumed += 8;
        blockOffset += 8;

        index = 0;
        return true;
    }

}
