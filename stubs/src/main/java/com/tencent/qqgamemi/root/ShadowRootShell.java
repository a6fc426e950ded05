/*
 * Stand-in for the phone's su shell behind RootShell (no shell of this machine runs): a Robolectric
 * shadow, named in src/test/resources/robolectric.properties. By default the phone is not rooted:
 * there is no su, so a root run fails as the exec does (exit code -1, no output). On a rooted phone
 * (rooted = true, and ShadowRootNative then finds su too) su grants root to the app: "id" answers
 * uid 0 and the other commands (the codec's copy into /system) succeed with no output.
 */
package com.tencent.qqgamemi.root;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(RootShell.class)
public class ShadowRootShell {
    /** Whether the phone is rooted: it has su, and su grants root to the app. */
    public static boolean rooted;

    @Resetter
    public static void reset() {
        rooted = false;
    }

    @Implementation
    protected static CommandResult runCommands(String[] commands, boolean root, boolean needResult) {
        if (commands == null || commands.length == 0 || (root && !rooted)) {
            return new CommandResult(-1, null, null);
        }
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            if ("id".equals(command)) {
                out.append(root ? "uid=0(root) gid=0(root)" : "uid=10001(u0_a1) gid=10001(u0_a1)");
            }
        }
        return needResult ? new CommandResult(0, out.toString(), "") : new CommandResult(0, null, null);
    }
}
