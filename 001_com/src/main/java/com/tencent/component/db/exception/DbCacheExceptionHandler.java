package com.tencent.component.db.exception;

import com.tencent.component.utils.logging.Logger;

/**
 * Receives the database errors that can't be recovered from (a database that fails to open even
 * after its file was deleted), and logs them.
 */
public class DbCacheExceptionHandler {
    private static final DbCacheExceptionHandler INSTANCE = new DbCacheExceptionHandler();

    private DbCacheExceptionHandler() {
    }

    public static DbCacheExceptionHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Throwable e) {
        Logger.e("DbCacheExceptionHandler", "database error: " + e, e);
    }
}
