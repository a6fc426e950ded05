/*
 * Decides whether an existing destination file is overwritten during a FileUtil copy.
 */
package com.tencent.qqgamemi.srp.util;

import java.io.File;

public interface FileCopyChecker {
	public boolean shouldCopy(File src, File dest) ;
}
