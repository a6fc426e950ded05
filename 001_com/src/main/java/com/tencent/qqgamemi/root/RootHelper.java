package com.tencent.qqgamemi.root;

import java.io.File;

/**
 * Root checks and root commands for the plug-in: whether the phone is rooted, whether su grants
 * root to this process, and running commands in one su shell.
 */
public class RootHelper {
	private static final String[] SU_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/vendor/bin/" };

	/**
	 * Whether the system is rooted (an su binary exists), asked of the native detector first.
	 */
	public static boolean isRootSystem() {
		try {
			return new RootNative().isRoot();
		} catch (Throwable e) {
			// the detector library is missing: look for su ourselves
			for (String dir : SU_DIRS) {
				if (new File(dir + "su").exists()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Whether su gives this process root: "id" run through su must report uid 0.
	 */
	public static boolean isRoot() {
		if (!isRootSystem()) {
			return false;
		}
		CommandResult result = RootShell.runCommand("id", true);
		return result.exitCode == 0 && result.output != null && result.output.contains("uid=0");
	}

	/**
	 * Runs the commands in one su shell and returns what they printed (null when su did not run).
	 */
	public static String executeRootCmds(String... cmds) {
		return RootShell.runCommands(cmds, true, true).output;
	}
}
