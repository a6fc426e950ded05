package com.tencent.qqgamemi.pbware.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * TEA Decryptor using 16-round TEA algorithm.
 */
public class TeaDecryptor {
    
    private boolean fInitialized = true;
    
    private byte[] key;
    
    private int dataOffset;
    
    private int saltIndex;
    
    private int blockOffset;
    
    private int blockPos;
    
    private byte[] plainText;
    
    private byte[] prevBlock;
    
    private int limit;
    
    private Random random = new Random();
    
    private static long bytesToLong(byte[] bytes, int index, int length) {
        long out = 0;
        if(length > 4) {
            length = 4;
            length += index;
        } else {
            length += index;
        }
        for(int i = index; i < length; i++) {
            long j = bytes[i] & 0xff;
            out = (out << 8) | j;
        }
        return out&0xffffffffffffffffl;
    }
    
    /**
     * Decrypts the data using the key, note, this key must be 16bytes.
     * 
     * @param in the data which will be decrypted.
     * @param offset the offset of the encrypted data in <code>in</code>
     * @param length the input data length
     * @param key key, must be 16bytes.
     * @return on success, the decrypted data will be returned; if any error
     *         occurs, <code>null</code> will be returned;
     */
    protected byte[] decrypt(byte[] in, int offset, int length, byte[] key) {
        int DECRYPT_LEN = length;

        this.dataOffset = 0;
        this.blockOffset = 0;
        this.key = key;

        byte[] out1 = new byte[offset + 8];
        if(DECRYPT_LEN % 8 != 0 || DECRYPT_LEN < 16) {
            return null;
        }

        
        prevBlock = decipherBlock(in, offset);
        if(prevBlock == null) {
            return null;
        }

        // the low 3 bits of the first byte give the padding length
        blockPos = prevBlock[0] & 7;
        int outLen = DECRYPT_LEN - blockPos - 10;
        if(outLen < 0) {
            return null;
        }
        for(int i = offset; i < out1.length; i++) {
            out1[i] = 0;
        }
        
        plainText = new byte[outLen];
        dataOffset = 0;
        blockOffset = 8;
        limit = 8;
        
        blockPos++;
        
        // skip the two salt bytes
        saltIndex = 1;
        while(saltIndex <= 2) {
            if(blockPos < 8) {
                blockPos++;
                saltIndex++;
            }
            if(blockPos == 8) {
                boolean returnflag = nextBlock(in, offset, length);
                if(!returnflag) {
                    return null;
                }
                out1 = in;
            }
        }
        
        int off = 0;
        
        while(outLen != 0) {
            if(blockPos < 8) {
                plainText[off]
                        = (byte) (out1[dataOffset + offset + blockPos]
                        ^ prevBlock[blockPos]);
                off++;
                outLen--;
                blockPos++;
            }
            if(blockPos == 8) {
                dataOffset = blockOffset - 8;
                boolean retflag = nextBlock(in, offset, length);
                if(!retflag) {
                    return null;
                }
                out1 = in;
            }
        }

        // the trailing seven bytes must all be zero
        saltIndex = 1;
        while(saltIndex < 8) {
            if(blockPos < 8) {
                byte temp
                        = (byte) (out1[dataOffset + offset + blockPos]
                        ^ prevBlock[blockPos]);
                if(temp != 0) {
                    return null;
                }
                blockPos++;
            }
            if(blockPos == 8) {
                dataOffset = blockOffset;
                boolean returnflag = nextBlock(in, offset, length);
                if(!returnflag) {
                    return null;
                }
                out1 = in;
            }
            saltIndex++;
        }
        return plainText;
    }
    
    /**
     * @param in the data which will be decrypted.
     * @param key key, must be 16bytes.
     * @return the decrypted data.
     */
    protected byte[] decrypt(byte[] in, byte[] key) {
        return decrypt(in, 0, in.length, key);
    }
    
    private byte[] decipherBlock(byte[] in_ptr, int offset) {
        byte[] result = null;
        try {
            long y = bytesToLong(in_ptr, offset, 4);
            long z = bytesToLong(in_ptr, offset + 4, 4);

            long k0 = bytesToLong(key, 0, 4);
            long k1 = bytesToLong(key, 4, 4);
            long k2 = bytesToLong(key, 8, 4);
            long k3 = bytesToLong(key, 12, 4);

            // sum starts at delta * 16
            long sum = 0xe3779b90L;
            long delta = 0x9e3779b9L;

            for(int i = 16; i > 0; i--) {
                z = z - ((y << 4) + k2 ^ y + sum ^ (y >>> 5) + k3) & 0xffffffffL;
                y = y - ((z << 4) + k0 ^ z + sum ^ (z >>> 5) + k1) & 0xffffffffL;
                sum = sum - delta & 0xffffffffL;
            }
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream(8);
            DataOutputStream outData = new DataOutputStream(outBytes);
            outData.writeInt((int) y);
            outData.writeInt((int) z);
            outData.close();
            return outBytes.toByteArray();
        } catch(IOException ioe) {
            // the in-memory stream is not expected to fail
        }
        return result;
    }
    
    private byte[] decipherFromStart(byte[] input) {
        return decipherBlock(input, 0);
    }

    private boolean nextBlock(byte[] in, int offset, int length) {
        for(blockPos = 0; blockPos < 8; blockPos++) {
            if(limit + blockPos >= length) {
                return true;
            }
            prevBlock[blockPos] ^= in[blockOffset + offset + blockPos];
        }
        prevBlock = decipherFromStart(prevBlock);
        if(prevBlock == null) {
            return false;
        }
        limit += 8;
        blockOffset += 8;
        blockPos = 0;
        return true;
    }
}
