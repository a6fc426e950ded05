/*
 * Produces fingerprints of local files and reads byte ranges of an upload task's file for sending.
 * getMd5 takes a full MD5 through a memory-mapped read for files under 204800 bytes, and a sampled
 * hex string for larger ones; it turns the empty-string failure value into null. fileToSHA1
 * streams the whole file through SHA-1. getPieceData clamps the requested range to the file size,
 * skips to the offset and reads the range, then reports the outcome in a RetrieveSendDataResult
 * code.
 */
package com.tencent.component.net.http.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadUtil {

	/**
	 * Code 0 means sendData holds exactly sendFileSize bytes. -701 marks an empty file, -702 a
	 * file open or I/O failure, and -703 a negative size, failed skip or short read.
	 */
	public static final class RetrieveSendDataResult {
		public int retrieveResult = 0;
		public String description = "";
		public byte[] sendData = null;
		public int sendFileSize = 0;
	}

	private static final String TAG = "UploadUtil";

	/**
	 * 小于200K的文件计算完整MD5，否则按采样方式计算；失败时返回null
	 */
	public static String getMd5(File file) {
		if (file == null) {
			return null;
		}
		String md5 = null;
		if (file.length() < 204800) {
			md5 = getMd5ByFileReal(file);
		} else {
			md5 = getMd5ByFile(file);
		}
		if ("".equals(md5)) {
			return null;
		}
		return md5;
	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// The upper nibble is written first, so byte 0x3c becomes "3c".
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 计算整个文件的MD5，失败时返回空串
	 */
	private static String getMd5ByFileReal(File file) {
		String value = "";
		FileInputStream in = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.reset();
			in = new FileInputStream(file);
			// The whole file is mapped in one read-only region, so digest input always covers
			// every byte from 0 to file.length().
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			digester.update(byteBuffer);
			value = toHexString(digester.digest());
		} catch (NoSuchAlgorithmException e) {
			return value;
		} catch (FileNotFoundException e) {
			return value;
		} catch (IOException e) {
			return value;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}
		}
		return value;
	}

	/**
	 * 文件大于100字节时，从五分之一处起每隔五分之一取8字节，共4段32字节，转为十六进制串；
	 * 否则计算完整MD5。失败时返回空串
	 */
	private static String getMd5ByFile(File file) {
		FileInputStream in = null;
		String value = "";
		if (file != null && file.exists()) {
			long length = file.length();
			if (length > 100) {
				// This is raw sampled bytes, not a digest. For length 1000, pos is 200: it skips
				// 200 and reads 8, then skips 192, so the samples start at 200, 400, 600 and 800
				// and give 64 hex characters.
				long pos = length / 5;
				byte[] data = new byte[32];
				try {
					in = new FileInputStream(file);
					in.skip(pos);
					for (int i = 0; i < 4; i++) {
						in.read(data, (i * 8), 8);
						in.skip(pos - 8);
					}
					value = toHexString(data);
				} catch (FileNotFoundException e) {
					return value;
				} catch (IOException e) {
					return value;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				return getMd5ByFileReal(file);
			}
		}
		return value;
	}

	/**
	 * Returns the lowercase hex SHA-1 of the whole file, or null if opening or reading throws,
	 * since every exception is swallowed.
	 */
	public static String fileToSHA1(String filePath) {
		InputStream fis = null;
		String sha1 = null;
		try {
			fis = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
			int numRead = 0;
			while (numRead != -1) {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					sha1Digest.update(buffer, 0, numRead);
				}
			}
			byte[] b = sha1Digest.digest();
			sha1 = convertHashToString(b);

		} catch (Exception e) {

		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {

			}

		}
		return sha1;

	}

	private static String convertHashToString(byte[] md5Bytes) {
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair; for
			// example 0x05 gives "105", which becomes "05".
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal.toLowerCase();
	}

	public static RetrieveSendDataResult getPieceData(UploadTask task, int offset, int sendFileSize) {
		RetrieveSendDataResult result = null;
		// Returns null rather than a coded result when there is no task or no legal file, so
		// callers must null-check first.
		if (task == null || !task.haslegalFile()) {
			return result;
		}
		result = new RetrieveSendDataResult();
		File file = new File(task.uploadFilePath);
		if (file.length() == 0) {
			result.retrieveResult = -701;
			result.description = "doRetrieveSendData, file.length() == 0, FileNotFoundException ";
			return result;
		} else {
			// The range is clamped to the file end. For a 1000-byte file with offset 900 and size
			// 200, sendFileSize becomes 100. An offset past the end makes it negative, which the
			// next check reports as -703.
			if (file.length() < offset + sendFileSize) {
				sendFileSize = (int) (file.length() - offset);
			}
		}

		if (sendFileSize < 0) {
			result.retrieveResult = -703;
			result.description = "doRetrieveSendData, ActionRequest file send size is illegel, 2 ";
			return result;
		}
		int nsDataSize = sendFileSize;
		byte[] data = new byte[nsDataSize];

		long dataOffset = offset;
		FileInputStream in = null;
		long skipped = 0;
		int readSize = 0;
		try {
			in = new FileInputStream(file);
			// skip may move fewer bytes than asked, so it loops until the offset is reached. A
			// non-positive skip stops early, leaves skipped short and bypasses the read.
			while (skipped != dataOffset && dataOffset > 0) {
				long count = in.skip(dataOffset - skipped);
				if (count <= 0) {
					break;
				}
				skipped += count;
			}
			if (skipped == dataOffset) {
				// read may return fewer bytes than requested, so it loops until the buffer is full
				// or the stream ends.
				while (readSize != nsDataSize) {
					int count = in.read(data, readSize, nsDataSize - readSize);
					if (count <= 0) {
						break;
					}
					readSize += count;
				}
			}
		} catch (FileNotFoundException e) {
			UploadLog.w(TAG, e.toString());
			result.retrieveResult = -702;
			result.description = "doRetrieveSendData, FileNotFoundException " + (file == null ? "" : file.toString());
			return result;
		} catch (IOException e) {
			UploadLog.w(TAG, e.toString());
			result.retrieveResult = -702;
			result.description = "doRetrieveSendData, IOException ";
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					UploadLog.w(TAG, e.toString());
				}
			}
		}
		// A short read or an incomplete skip lands here. The counts are put in the description for
		// diagnosis.
		if (readSize != nsDataSize) {
			result.retrieveResult = -703;
			result.description = "doRetrieveSendData, readSize:" + readSize + " nsDataSize:" + nsDataSize + " skipped: " + skipped
					+ " offset:" + offset;
			return result;
		} else {
			result.sendFileSize = nsDataSize;
		}

		result.retrieveResult = 0;
		result.sendData = data;

		return result;
	}
}
