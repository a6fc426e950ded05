/*
 * Keeps dialog requests, keyed by dialog id, in a SparseArray so they can be shown later.
 * showCacheDialogs sends each cached pair through showDialog and then empties the cache. Only
 * RECORDFRONTBTN_DIALOG_ID opens anything; it opens the record dialog.
 */
package com.tencent.qqgamemi.srp.ui;

import android.util.SparseArray;

import com.tencent.component.utils.log.LogUtil;

public class DialogCommandControl {
    private String TAG = "DialogCommandControl";

    public static final int RECORDFRONTBTN_DIALOG_ID = 0;

    private SparseArray<Object> cacheDialogIDs = new SparseArray<Object>();

    public DialogCommandControl() {
    }

    public void showDialog(int id, Object args) {
        switch (id) {
        case RECORDFRONTBTN_DIALOG_ID:
            if (null != args) {
                // args must be a Boolean here; a null args shows nothing.
                boolean isFirst = (Boolean) args;
                SrpUIController.getInstance().showRecordDialogForInit(isFirst);
            }
            break;
        default:
            break;
        }
    }

    public void addCacheDialogID(int id, Object args) {
        LogUtil.i(TAG, "addCacheDialogID:" + id);
        // A second put with the same id replaces the earlier argument, so only the latest one is
        // replayed.
        cacheDialogIDs.put(id, args);
    }

    public void showCacheDialogs() {
        if (0 != cacheDialogIDs.size()) {
            for(int i = 0; i < cacheDialogIDs.size(); ++i) {
                int key = cacheDialogIDs.keyAt(i);
                Object value = cacheDialogIDs.valueAt(i);
                showDialog(key, value);
            }

            clearCacheDialogs();
        }
    }

    public void clearCacheDialogs() {
        cacheDialogIDs.clear();
    }

}
