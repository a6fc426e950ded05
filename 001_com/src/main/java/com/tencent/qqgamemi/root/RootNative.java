/*
 * Loads the native library when the class loads and exposes its isRoot check.
 */
package com.tencent.qqgamemi.root;

public class RootNative {
	static final String MODULE = "QmiRootDetect";

	static {
	    System.loadLibrary (MODULE);
	}

	public native boolean isRoot();
	
}
