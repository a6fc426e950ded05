package com.tencent.qqgamemi.srp.util;

import java.io.File;

/**
 * FileUtil's default checker: an existing destination is kept (the copy is skipped) when it has
 * the source's size and is not older than the source; otherwise it is replaced.
 */
public class DefaultFileCopyChecker implements FileCopyChecker {

	@Override
	public boolean shouldCopy(File src, File dest) {
		return !(dest.isFile() && dest.length() == src.length()
				&& dest.lastModified() >= src.lastModified());
	}
}
