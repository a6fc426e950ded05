/*
 * Keeps a static, unsynchronized list of dialogs: register skips null and duplicates, unregister
 * removes one, and entries stay referenced until unregistered.
 */
package com.tencent.qqgamemi.srp.ui.component.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

public class DialogRegistry {

    private static List<Dialog> dialogs = new ArrayList<Dialog>();

    public static void register(Dialog dialog) {
        if (!dialogs.contains(dialog) && null != dialog) {
            dialogs.add(dialog);
        }
    }

    public static void unregister(Dialog dialog) {
        if (null != dialog) {
            dialogs.remove(dialog);
        }
    }

}
