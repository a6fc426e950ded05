/*
 * Implements a 16-round TEA block cipher on 8-byte blocks with a 16-byte key, chained from block
 * to block, plus the framing around it. encrypt adds a header byte that encodes the padding
 * length, then random padding and two random bytes, and appends seven zero bytes; decrypt strips
 * that frame and checks the zeros. Both directions keep their progress in shared instance fields:
 * the block position, the chaining vector, the output buffer and its offsets. Each call resets
 * these at its start, so an instance carries one operation at a time. The key must hold at least
 * 16 bytes, because every block reads four 32-bit words from it.
 */
package com.tencent.qqgamemi.mgc.pb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class ByteUtil
{
    private int inputOffset;
    private int outputPos;
    private boolean firstBlock = true;
    private byte[] block;
    private byte[] output;
    private byte[] iv;
    private int blockPos;
    private byte[] key;
    /**
     * SecureRandom supplies the header bits and the filler bytes, so encrypting the same data
     * twice gives different output.
     */
    private Random random = new SecureRandom();
    private int step;
    private int prevOffset;

    /**
     * Reads up to four bytes big-endian into an unsigned 32-bit value; a larger size still reads
     * only four. Example: {0x01, 0x02, 0x03, 0x04} gives 0x01020304.
     */
    private static long bytesToLong(byte[] data, int pos, int size)
    {
        int n, m;
        long ret = 0;

        if (size > 4) m = pos + 4;
        else m = pos + size;

        for (n = pos; n < m; n++)
        {
            ret <<= 8;
            ret |= data[n] & 0xFF;
        }

        return ret & 0xFFFFFFFFL;
    }

    /**
     * Expects in[offset..offset+len) to hold output of encrypt made with the same key. len must be
     * a multiple of 8 and at least 16, the smallest frame encrypt produces: empty input gets six
     * padding bytes, so 6 + 0 + 10 = 16. Returns null for a bad length, a bad header or a non-zero
     * trailer.
     */
    protected byte[] decrypt(byte[] in, int offset, int len, byte[] key)
    {
        prevOffset = 0;
        outputPos = 0;
        this.key = key;
        byte[] buf = new byte[offset + 8];
        int out_len;

        if (((len % 8) != 0) || (len < 16)) return null;

        iv = teaDecrypt(in, offset);
        if (iv == null) return null;

        // The low three bits of the first decrypted byte are the padding count that encrypt wrote.
        // The payload length is the total minus that padding and the ten fixed frame bytes.
        // Example: len 16 with padding 1 gives 5 output bytes.
        blockPos = iv[0] & 0x7;
        out_len = len - blockPos - 10;
        if (out_len < 0) return null;

        // While the first block is read, this zeroed buffer stands in for the previous ciphertext
        // block, matching encrypt, which chains the first block against zeros.
        for (int i = offset; i < buf.length; i++)
            buf[i] = 0;

        output = new byte[out_len];

        prevOffset = 0;
        outputPos = 8;
        inputOffset = 8;
        // blockPos starts at the padding count, so one increment moves past both the header byte
        // and the padding bytes that follow it.
        blockPos++;

        // skip the two random padding bytes
        step = 1;
        // Skips the two random filler bytes; crossing into the next block decrypts that block
        // first.
        while (step <= 2)
        {
            if (blockPos < 8)
            {
                blockPos++;
                step++;
            }

            if (blockPos == 8)
            {
                buf = in;
                if (!decryptNextBlock(in, offset, len)) return null;
            }
        }

        int dataPos = 0;
        while (out_len != 0)
        {
            if (blockPos < 8)
            {
                // A plaintext byte is the decrypted state in iv XOR the previous ciphertext block,
                // which sits at prevOffset in the input.
                output[dataPos++] = (byte) (buf[prevOffset + offset + blockPos] ^ iv[blockPos]);
                out_len--;
                blockPos++;
            }

            if (blockPos == 8)
            {
                buf = in;
                prevOffset = outputPos - 8;
                if (!decryptNextBlock(in, offset, len)) return null;
            }
        }

        // The last seven positions must decode to zero, matching the zero bytes encrypt appends;
        // any other value rejects the whole input.
        for (step = 1; step < 8; step++)
        {
            if (blockPos < 8)
            {
                if ((buf[prevOffset + offset + blockPos] ^ iv[blockPos]) != 0) return null;
                blockPos++;
            }

            if (blockPos == 8)
            {
                buf = in;
                prevOffset = outputPos;
                if (!decryptNextBlock(in, offset, len)) return null;
            }
        }

        return output;
    }

    protected byte[] decrypt(byte[] in, byte[] key)
    {
        return decrypt(in, 0, in.length, key);
    }

    /**
     * The output size is padding + len + 10, always a multiple of 8: one header byte, the padding,
     * two random bytes, the data and seven zeros. Example: len 5 gives (5 + 10) % 8 = 7, so the
     * padding is 1 byte and the output is 16 bytes.
     */
    private byte[] encrypt(byte[] in, int offset, int len, byte[] key)
    {
        int pos;

        this.block = new byte[8];
        iv = new byte[8];

        blockPos = 1;
        step = 0;
        prevOffset = 0;
        outputPos = 0;
        this.key = key;
        firstBlock = true;

        blockPos = (len + 10) % 8;
        if (blockPos != 0) blockPos = 8 - blockPos;

        output = new byte[blockPos + len + 10];

        // The high five bits are random and the low three hold the padding count, which decrypt
        // reads back from the first block.
        block[0] = (byte) ((nextRandom() & 0xF8) | blockPos);

        for (pos = 1; pos <= blockPos; pos++)
            block[pos] = (byte) (nextRandom() & 0xFF);

        blockPos++;
        pos = 0;
        // The chaining vector starts at zero, so the first flushBlock XORs against zeros.
        while (pos < 8)
            iv[pos++] = 0;

        step = 1;
        while (step <= 2)
        {
            if (blockPos < 8)
            {
                block[blockPos++] = (byte) (nextRandom() & 0xFF);
                step++;
            }

            if (blockPos == 8) flushBlock();
        }

        pos = offset;
        while (len > 0)
        {
            if (blockPos < 8)
            {
                block[blockPos++] = in[pos++];
                len--;
            }
            if (blockPos == 8) flushBlock();
        }

        step = 1;
        while (step <= 7)
        {
            if (blockPos < 8)
            {
                block[blockPos++] = 0;
                step++;
            }
            if (blockPos == 8) flushBlock();
        }

        return output;
    }

    protected byte[] encrypt(byte[] data, byte[] key)
    {
        return encrypt(data, 0, data.length, key);
    }

    /**
     * Encrypts one 8-byte block as two big-endian 32-bit halves through 16 rounds. The arithmetic
     * runs in longs, so each step is masked back to 32 bits.
     */
    private byte[] teaEncrypt(byte[] v)
    {
        final int N = 16;

        long y, z, sum;
        long k0, k1, k2, k3;
        int n;

        try
        {
            y = bytesToLong(v, 0, 4);
            z = bytesToLong(v, 4, 4);

            k0 = bytesToLong(key, 0, 4);
            k1 = bytesToLong(key, 4, 4);
            k2 = bytesToLong(key, 8, 4);
            k3 = bytesToLong(key, 12, 4);

            sum = 0;

            long delta = 0x9e3779b9 & 0xFFFFFFFFL;

            for (n = N; n > 0; n--)
            {
                sum = sum + delta & 0xFFFFFFFFL;

                y += ((z << 4) + k0) ^ (z + sum) ^ ((z >>> 5) + k1);
                y &= 0xFFFFFFFFL;

                z += ((y << 4) + k2) ^ (y + sum) ^ ((y >>> 5) + k3);
                z &= 0xFFFFFFFFL;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream(8);
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt((int) y);
            dos.writeInt((int) z);
            dos.close();
           return bos.toByteArray();
        }
        catch (IOException e)
        {
        }
        return null;
    }

    private byte[] teaDecrypt(byte[] v, int pos)
    {
        final int N = 16;
        long y, z, sum;
        long k0, k1, k2, k3;
        int n;

        try
        {
            y = bytesToLong(v, pos, 4);
            z = bytesToLong(v, pos + 4, 4);

            k0 = bytesToLong(key, 0, 4);
            k1 = bytesToLong(key, 4, 4);
            k2 = bytesToLong(key, 8, 4);
            k3 = bytesToLong(key, 12, 4);

            // The starting sum is delta × 16 modulo 2^32 (0x9E3779B9 × 16 = 0x9E3779B90, whose low
            // 32 bits are 0xE3779B90). That is the value encryption reaches after its 16 rounds,
            // so decryption runs the rounds backwards from it.
            sum = 0xE3779B90L;
            sum &= 0xFFFFFFFFL;
            
            long delta = 0x9e3779b9L;
            delta &= 0xFFFFFFFFL;

            for (n = N; n > 0; n--)
            {
                z -= (y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3;
                z &= 0xFFFFFFFFL;

                y -= (z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1;
                y &= 0xFFFFFFFFL;

                sum = sum - delta;
                sum &= 0xFFFFFFFFL;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream(8);
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt((int) y);
            dos.writeInt((int) z);
            dos.close();
           return bos.toByteArray();
        }
        catch (IOException e)
        {
        }
        return null;
    }

    private byte[] decryptBlock(byte[] data)
    {
        return teaDecrypt(data, 0);
    }

    /**
     * Chains one full block. It XORs the plaintext with the previous ciphertext block (or with the
     * zero vector for the first block) and encrypts the result. It then XORs that ciphertext with
     * the previous pre-encryption block held in iv, and stores this block's pre-encryption bytes
     * in iv for the next call. Resetting blockPos to 0 starts the fill loops on a fresh block.
     */
    private void flushBlock()
    {
        for (blockPos = 0; blockPos < 8; blockPos++)
        {
            if (firstBlock) block[blockPos] ^= iv[blockPos];
            else block[blockPos] ^= output[prevOffset + blockPos];
        }

        byte[] d = teaEncrypt(block);
        System.arraycopy(d, 0, output, outputPos, 8);

        for (blockPos = 0; blockPos < 8; blockPos++)
            output[outputPos + blockPos] ^= iv[blockPos];

        System.arraycopy(block, 0, iv, 0, 8);

        prevOffset = outputPos;
        outputPos += 8;
        blockPos = 0;
        firstBlock = false;
    }

    /**
     * Mirrors flushBlock: it XORs the next ciphertext block into iv, which holds the decrypted
     * state of the previous block, then decrypts it. When the input is used up, it returns true
     * without reading or advancing, so reaching the last block boundary does not fail.
     */
    private boolean decryptNextBlock(byte[] in, int offset, int len)
    {
        for (blockPos = 0; blockPos < 8; blockPos++)
        {
            if (inputOffset + blockPos >= len) return true;
            iv[blockPos] ^= in[outputPos + offset + blockPos];
        }

        iv = decryptBlock(iv);
        if(iv == null) return false;
        
        inputOffset += 8;
        outputPos += 8;
        blockPos = 0;
        return true;
    }

    private int nextRandom()
    {
        return random.nextInt();
    }
}
