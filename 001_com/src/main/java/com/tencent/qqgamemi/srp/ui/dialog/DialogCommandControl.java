/*
 * Keeps pending dialog requests keyed by ID and replays them later. addCacheDialogID stores one
 * payload per ID, so a later call for the same ID replaces the earlier one. showCacheDialogs
 * dispatches the entries in ascending ID order, since SparseArray keeps keys sorted, and then
 * empties the cache.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.util.SparseArray;

import com.tencent.component.utils.log.LogUtil;

public class DialogCommandControl {
    public static final int RECORDFRONTBTN_DIALOG_ID = 0; //前置录频按钮

    private String TAG = "DialogCommandControl";
    private SparseArray<Object> cacheDialogIDs = new SparseArray<>();

    public void showDialog(int dialogId, Object o) {
        switch (dialogId) {
            case RECORDFRONTBTN_DIALOG_ID:
                if (o != null) {
                    // The payload must be a Boolean or this cast throws ClassCastException; a null
                    // payload shows nothing.
                    boolean b = (Boolean)o;
                    SrpUIController.getInstance().showRecordDialogForInit(b);
                }
                break;
            // Unknown IDs are ignored.
            default:
        }
    }


    public void addCacheDialogID(int dialogId, Object o) {
        LogUtil.i(TAG, "addCacheDialogID:" + dialogId);
        cacheDialogIDs.put(dialogId, o);
    }

    public void showCacheDialogs() {
        if (cacheDialogIDs.size() == 0) return;

        for (int i = 0; i < cacheDialogIDs.size(); i++) {
            int dialogId = cacheDialogIDs.keyAt(i);
            showDialog(dialogId, cacheDialogIDs.valueAt(i));
        }

        clearCacheDialogs();
    }

    public void clearCacheDialogs() {
        cacheDialogIDs.clear();
    }

}
