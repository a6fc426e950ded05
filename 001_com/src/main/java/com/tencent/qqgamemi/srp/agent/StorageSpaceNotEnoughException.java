/*
 * Unchecked exception for lack of storage space; as a RuntimeException it needs no throws clause
 * or catch.
 */
package com.tencent.qqgamemi.srp.agent;

public class StorageSpaceNotEnoughException extends RuntimeException {

    private static final long serialVersionUID = -1447101838893765626L;

    public StorageSpaceNotEnoughException() {
        super();
    }

    public StorageSpaceNotEnoughException(String message) {
        super(message);
    }
}
