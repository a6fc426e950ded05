/*
 * A static registry of open dialogs. Null and duplicate entries are skipped, removal is by the
 * dialog itself, and dismissAll closes every registered dialog.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog 生命周期容器
 */
public class DialogLifeCycle {

    private static final String TAG = "HideReceiver";
    public static final String INTENT_ACTION_CHAT_HIDE_DIALOG = "com.tencent.qqgame.chatgame.hide.action";


    private static List<Dialog> dialogs = new ArrayList<Dialog>();
    
    /**
     * 弹窗纳入容器
     */
    public static void onDialogShow(Dialog dialog) {
        if(dialogs.contains(dialog)||dialog == null)
            return ;
        dialogs.add(dialog);
    }

    /**
     * 弹窗从容器移除
     */
    public static void onDialogDismiss(Dialog dialog) {
        if(dialog != null){
            dialogs.remove(dialog);
        }
    }

    /**
     * 销毁容器中匹配弹窗
     */
    public static void dismissAll() {
        // Iterates a copy because each dismiss can call onDialogDismiss and remove entries from
        // the live list during the loop.
        List<Dialog> dialogsTem = new ArrayList<Dialog>(dialogs);
        for (int i = 0; i < dialogsTem.size(); i++) {
            dialogsTem.get(i).dismiss();
        }
        dialogs.clear();
    }

}
