/*
 * Encrypts and decrypts byte arrays with a 16-round TEA block cipher over 8-byte blocks, chaining
 * each block to the one before it. encrypt lays the input out as one header byte carrying a pad
 * count, that many random pad bytes, two random bytes, the data and seven zero bytes. flushBlock
 * chains and enciphers each full 8-byte work block. decrypt walks the ciphertext through
 * readNextBlock, skips the header, pad and random bytes, copies the data out and checks the zero
 * trailer. All progress lives in instance fields, so one instance must not run two encrypt or
 * decrypt calls at once.
 */
package com.tencent.qqgamemi.pbware.pb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Provides TEA-based block encryption and decryption for packing and unpacking.
 */
public class ByteUtil {
	/**
	 * The 8-byte block encrypt is filling; flushBlock chains and enciphers it once all 8 bytes are
	 * set.
	 */
	private byte[] workBlock;
	private byte[] key;
	/**
	 * In encrypt, the previous chained work block, all zero before the first flush; in decrypt,
	 * the most recently deciphered block.
	 */
	private byte[] iv;
	private boolean firstBlock = true;
	/**
	 * Position of the next byte inside the current 8-byte block; reaching 8 triggers flushBlock or
	 * readNextBlock.
	 */
	private int blockOffset;
	/**
	 * Offset of the next 8-byte block, in outBuf when encrypting and in the input when decrypting.
	 */
	private int outPos;
	private byte[] outBuf;
	/**
	 * Input bytes decrypt has consumed; readNextBlock stops reading once this reaches the given
	 * length.
	 */
	private int bytesDone;
	private int headerIndex;
	/**
	 * Offset of the previous ciphertext block, the one the current block is chained with.
	 */
	private int blockStart;
	private Random random = new SecureRandom();

	/**
	 * Reads up to four bytes big-endian as an unsigned value, so bytes 01 02 03 04 give
	 * 0x01020304; a len above 4 is capped at 4.
	 */
	private static long readBytesAsLong(byte[] buffer, int start, int len) {
		long ret = 0;
		int xlen = len > 4 ? 4+start : len+start;

		for (int a = start; a < xlen; a++) {
			ret <<= 8;
			ret |= buffer[a] & 0xFF;
		}
		return ret & 0xFFFFFFFFL;
	}

	/**
	 * Returns null if the length is not a multiple of 8, is under 16, leaves no room for the pad
	 * count, or the trailer is not all zero. passKey needs at least 16 bytes. Example: 16 input
	 * bytes whose header gives pad 1 yield 16 - 1 - 10 = 5 plain bytes.
	 */
	public byte[] decrypt(byte buffer[], int from, int encryptedLength, byte passKey[]) {
		int outIndex = 0;
		blockStart = outPos = 0 ;
		key = passKey;
		// pos1 starts all zero, so the first block's bytes are XORed with zeros, matching the zero
		// chaining block encrypt uses on its first flush.
		byte[] pos1 = new byte[from + 8];
		if ((encryptedLength % 8 != 0) || (encryptedLength < 16))
			return null;

		iv = decryptBlock(buffer, from);
		// The low three bits of the first deciphered byte hold the pad count 0..7 that encrypt
		// wrote.
		blockOffset = iv[0] & 0x07;
		int plainLength = encryptedLength - blockOffset - 10;

		if (plainLength < 0)
			return null;

		for (int i = from; i < pos1.length; i++)
			pos1[i] = 0;
		outBuf = new byte[plainLength];

		blockStart = 0;
		outPos = 8;
		bytesDone = 8;
		// Steps past the header byte and the pad bytes; the loop below then skips the two random
		// bytes.
		blockOffset += 1;
		headerIndex = 1;
		
		while (headerIndex <= 2) {
			if (blockOffset < 8) {
				blockOffset += 1;
				headerIndex += 1;
			}


			if (blockOffset == 8) {
				if (!readNextBlock(buffer, from, encryptedLength))
					return null;
				pos1 = buffer;
			}
		}

		// Each plain byte is the deciphered byte XORed with the byte at the same position in the
		// preceding ciphertext block; blockStart moves to that block before each read.
		while (plainLength != 0) {
			if (blockOffset < 8) {
				outBuf[outIndex] = (byte) (pos1[blockStart + from + blockOffset] ^ iv[blockOffset]);
				outIndex++;
				plainLength--;
				blockOffset += 1;
			}

			if (blockOffset == 8) {
				blockStart = outPos - 8;
				if (!readNextBlock(buffer, from, encryptedLength))
					return null;
				pos1 = buffer;
			}
		}
		
		// The seven trailing bytes must decipher to zero; any nonzero byte means a wrong key or
		// damaged input, and null is returned.
		headerIndex = 1;
		while (headerIndex < 8) {
			if (blockOffset < 8) {
				byte curVal = (byte) (pos1[blockStart + from + blockOffset] ^ iv[blockOffset]);
				if (curVal != 0)
					return null;
				blockOffset += 1;

			}
			if (blockOffset == 8) {
				blockStart = outPos;

				if (!readNextBlock(buffer, from, encryptedLength))
					return null;
				pos1 = buffer;
			}
			headerIndex++;
		}

		return outBuf;
	}
	
	protected byte[] decrypt(byte buffer[], byte passKey[]) {
		return decrypt(buffer, 0, buffer.length, passKey);
	}

	/**
	 * The pad makes the total a multiple of 8: length 5 gives (5 + 10) % 8 = 7, pad 1, 16 output
	 * bytes; length 6 gives 0, no pad, also 16.
	 */
	private byte[] encrypt(byte[] buffer, int from, int abDataLength, byte abKey[]) {
		workBlock = new byte[8];
		iv = new byte[8];
		blockOffset = 1;
		headerIndex = 0;
		blockStart = 0;
		outPos = 0;
		key = abKey;
		firstBlock = true;
		blockOffset = (abDataLength + 10) % 8;

		if (blockOffset != 0)
			blockOffset = 8 - blockOffset;
		
		outBuf = new byte[abDataLength + 10 + blockOffset];
		// Random high five bits with the pad count in the low three, which decrypt reads back with
		// & 0x07.
		workBlock[0] = (byte) ((nextRandom() & 0xF8) | blockOffset);
		for (int i = 1; i <= blockOffset; i++)
			workBlock[i] = (byte) (nextRandom() & 0xFF);
		blockOffset++;

		for (int i = 0; i < 8; i++)
			iv[i] = 0;
		
		// Adds the two random bytes that decrypt skips.
		headerIndex = 1;
		while (headerIndex <= 2) {
			if (blockOffset < 8) {
				workBlock[blockOffset++] = (byte) (nextRandom() & 0xFF);
				headerIndex++;
			}

			if (blockOffset == 8)
				flushBlock();
		}	

		while (abDataLength > 0) {
			if (blockOffset < 8) {
				workBlock[blockOffset++] = buffer[from++];
				abDataLength--;
			}	
			if (blockOffset == 8)
				flushBlock();
		}
	

		// Appends the seven zero bytes that decrypt checks.
		headerIndex = 1;
		while (headerIndex <= 7) {
			if (blockOffset < 8) {
				workBlock[blockOffset++] = 0;
				headerIndex++;
			}
			if (blockOffset == 8)
				flushBlock();
		}

		return outBuf;
	}

	public byte[] encrypt(byte buffer[], byte abKey[]) {
		return encrypt(buffer, 0, buffer.length, abKey);
	}

	/**
	 * Runs 16 TEA rounds on two big-endian 32-bit halves with the four 32-bit key words. The long
	 * values are masked to 32 bits after each step to keep the arithmetic unsigned. The result
	 * comes back as 8 big-endian bytes.
	 */
	private byte[] encryptBlock(byte buffer[]) {
		int rounds = 16;
		try {
			long y = readBytesAsLong(buffer, 0, 4);
			long z = readBytesAsLong(buffer, 4, 4);
			long sum = 0;
			long delta = 0x9E3779B9L;
			long a = readBytesAsLong(key, 0, 4);
			long b = readBytesAsLong(key, 4, 4);
			long c = readBytesAsLong(key, 8, 4);
			long d = readBytesAsLong(key, 12, 4);

			while (rounds-- > 0) {
				sum += delta;
				sum &= 0xffffffffL;

				y += ((z << 4) + a) ^ (z + sum) ^ ((z >>> 5) + b);
				y &= 0xffffffffL;

				z += ((y << 4) + c) ^ (y + sum) ^ ((y >>> 5) + d);
				z &= 0xffffffffL;
			}

			ByteArrayOutputStream ret = new ByteArrayOutputStream(8);
			DataOutputStream dataRet = new DataOutputStream(ret);
			dataRet.writeInt((int) y);
			dataRet.writeInt((int) z);
			dataRet.close();
			return ret.toByteArray();
		} catch (IOException ex) {
		}
		return null;
	}

	private byte[] decryptBlock(byte[] buffer, int from) {
		int rounds = 16;
		try {
			long y = readBytesAsLong(buffer, from, 4);
			long z = readBytesAsLong(buffer, from + 4, 4);
			// 0xE3779B90 is delta times 16, truncated to 32 bits, which is the sum after
			// encryptBlock's 16 rounds; the rounds then run backwards from there.
			long sum = 0xE3779B90L;
			long delta = 0x9E3779B9L;
			long a = readBytesAsLong(key, 0, 4);
			long b = readBytesAsLong(key, 4, 4);
			long c = readBytesAsLong(key, 8, 4);
			long d = readBytesAsLong(key, 12, 4);

			while (rounds-- > 0) {
				z -= ((y << 4) + c) ^ (y + sum) ^ ((y >>> 5) + d);
				z &= 0xffffffffL;

				y -= ((z << 4) + a) ^ (z + sum) ^ ((z >>> 5) + b);
				y &= 0xffffffffL;

				sum -= delta;
				sum &= 0xffffffffL;
			}
			ByteArrayOutputStream ret = new ByteArrayOutputStream(8);
			DataOutputStream dataRet = new DataOutputStream(ret);
			dataRet.writeInt((int) y);
			dataRet.writeInt((int) z);
			dataRet.close();
			return ret.toByteArray();

		} catch (IOException ex) {
		}
		return null;
	}

	private byte[] decryptBlock(byte[] buffer) {
		return decryptBlock(buffer, 0);
	}

	/**
	 * XORs the work block with the previous ciphertext block (with the zero iv on the first flush)
	 * and enciphers it. The result is XORed with the previous chained block and stored at outPos.
	 * Only after that is iv overwritten with this block, because the output XOR needs the old iv.
	 */
	private void flushBlock() {
		for (blockOffset = 0; blockOffset < 8; blockOffset++)
			if (firstBlock)
				workBlock[blockOffset] ^= iv[blockOffset];
			else
				workBlock[blockOffset] ^= outBuf[blockStart + blockOffset];

		byte[] block = encryptBlock(workBlock);

		System.arraycopy(block, 0, outBuf, outPos, 8);

		for (blockOffset = 0; blockOffset < 8; blockOffset++)
			outBuf[outPos + blockOffset] ^= iv[blockOffset];

		System.arraycopy(workBlock, 0, iv, 0, 8);
		blockStart = outPos;
		outPos += 8;
		blockOffset = 0;
		firstBlock = false;
	}

	/**
	 * XORs the next ciphertext block into iv and deciphers it. Returns true without reading once
	 * bytesDone + blockOffset reaches max, and false only if decryptBlock yields null.
	 */
	private boolean readNextBlock(byte buffer[],int pos1, int max) {
		for (blockOffset = 0; blockOffset < 8; blockOffset++) {
			if (bytesDone + blockOffset >= max)
				return true;
			iv[blockOffset] ^= buffer[pos1 + outPos + blockOffset];
		}

		if ((iv = decryptBlock(iv)) == null)
			return false;
		bytesDone += 8;
		outPos += 8;
		blockOffset = 0;
		return true;
	}

	private int nextRandom() {
		return random.nextInt();
	}
}
