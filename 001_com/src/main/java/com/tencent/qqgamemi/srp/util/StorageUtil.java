/*
 * Locates an "mmcodec" cache directory on external storage and uses it to save text files and to
 * sample file contents as text. getCacheDirectory returns null when external storage is not
 * mounted or no context is available, and writeTextFile then writes nothing. readFileHead returns
 * up to 512 bytes of a file decoded as UTF-8, or null when the path is missing or not a regular
 * file, or on I/O errors.
 */
package com.tencent.qqgamemi.srp.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.component.ComponentContext;
import com.tencent.component.utils.StorageUtils;
import com.tencent.component.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class StorageUtil {

	public static String getCacheDirectory() {
		String cacheDirPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			 // Before API 23 the folder sits at the root of external storage; later releases use
			 // the cache path StorageUtils gives for the app context.
			 if (Build.VERSION.SDK_INT < 23) {
				    cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mmcodec";
				} else {
					Context ct = ComponentContext.getContext();
					if (ct != null) {
						cacheDirPath = new File(StorageUtils.getCachePath(ct), "mmcodec").getAbsolutePath();
					}
				}
		} 
		
		return cacheDirPath;
	}
	
	public static void writeTextFile(Context context, String filename, String text) {
		// The ".txt" suffix is always added, so callers pass a bare name.
		filename += ".txt";
		String path = getCacheDirectory();
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (!dir.exists()) {
				// Creates any missing parent folders; the result is not checked, so a failure
				// shows up when the stream opens.
				dir.mkdirs();
			}
			
			File file = new File(path, filename);
			try {
				// Opening a FileOutputStream this way replaces any existing file of that name.
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					// getBytes without a charset uses the platform default encoding.
					outputStream.write(text.getBytes());
				} finally {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String readFileHead(final String filePath) {
		if (filePath == null) {
			return null;
		}

		final File regularFile = new File(filePath);
		if (!regularFile.exists() || !regularFile.isFile()) {
			return null;
		}

		// Bytes not filled by the reads stay zero and are decoded with the rest.
		byte[] readBytes = new byte[512];
		FileInputStream stream;
		try {
			stream = new FileInputStream(regularFile);
			try {
				// Files of at most 512 bytes are read in one call into the buffer.
				if (stream.available() <= 512) {
					stream.read(readBytes);
				} else {
					// Larger files: reads 256 bytes, skips by what remains minus 512, then reads
					// 256 more into the second half.
					stream.read(readBytes, 0, 256);
					stream.skip(stream.available() - 512);
					stream.read(readBytes, 256, 256);
				}
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// The buffer is decoded as UTF-8 and passed through StringUtil.convert before it is
		// returned.
		return StringUtil.convert(EncodingUtils.getString(
				readBytes, "UTF-8"));
	}
	
}
