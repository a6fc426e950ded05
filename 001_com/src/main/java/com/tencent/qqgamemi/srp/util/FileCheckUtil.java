/*
 * Checks whether a path string names an existing regular file, returning false for null input.
 */
package com.tencent.qqgamemi.srp.util;

import java.io.File;

public class FileCheckUtil {

	public static boolean isRegularFile(final String filePath) {
		if (filePath == null) {
			return false;
		}

		final File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			return true;
		}

		return false;
	}

}
