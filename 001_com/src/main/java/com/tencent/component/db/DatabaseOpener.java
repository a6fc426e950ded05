/*
 * Opens a versioned database by file name, then hands it out.
 */
package com.tencent.component.db;

import android.content.Context;

public interface DatabaseOpener {

    public void open(Context context, String name, int version, DatabaseCallbacks.EntityListener listener);

    public SqlDatabase getDatabase();
}
