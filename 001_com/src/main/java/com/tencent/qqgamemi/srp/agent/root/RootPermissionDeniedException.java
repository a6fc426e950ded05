/*
 * Unchecked exception that RootRecordAgent throws when root is unavailable or the helper binary
 * cannot be installed.
 */
package com.tencent.qqgamemi.srp.agent.root;

public class RootPermissionDeniedException extends RuntimeException {

    private static final long serialVersionUID = 4929394569968754544L;

    public RootPermissionDeniedException() {
        super();
    }

    public RootPermissionDeniedException(String detailMessage) {
        super(detailMessage);
    }
}
