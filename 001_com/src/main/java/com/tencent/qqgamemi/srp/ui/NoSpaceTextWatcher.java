/*
 * Text watcher for the clip dialog's description box. After each edit it strips every space,
 * writes the stripped text back and moves the cursor to the end. It then saves the description for
 * videoFileName through DataModel. An emptied box saves originalText instead, so clearing the
 * field stores the starting description again.
 */
package com.tencent.qqgamemi.srp.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.tencent.qqgamemi.srp.cache.database.DataModel;

/**
 * 去除描述中的空格并保存描述。
 */
class NoSpaceTextWatcher implements TextWatcher {
    
    final VideoClipDialog dialog;
    /**
     * 原始描述。
     */
    final String originalText;

    /**
     * 构造函数。
     * 
     * @param dialog 对话框。
     * @param originalText 原始描述。
     */
    NoSpaceTextWatcher(VideoClipDialog dialog, String originalText) {
        this.dialog = dialog;
        this.originalText = originalText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //去空格
        if (editable.toString().contains(" ")) {
            // Splitting on a single space and joining the pieces removes each space; for example,
            // "a b  c" becomes "abc". Empty pieces from runs of spaces add nothing to the result.
            String[] str = editable.toString().split(" ");
            String str1 = "";
            for (int i = 0; i < str.length; i++) {
                str1 += str[i];
            }
            this.dialog.descriptionEdit.setText(str1);
            // editable is read again so the save below uses the text now in the box, not the text
            // with spaces.
            editable = this.dialog.descriptionEdit.getText();
            this.dialog.descriptionEdit.setSelection(str1.length());
        }
        //写数据库
        if (TextUtils.isEmpty(editable.toString())) {
            DataModel.getInstance().saveVideoDescribe
                (this.dialog.videoFileName, this.originalText, null);
        } else {
            DataModel.getInstance().saveVideoDescribe
                (this.dialog.videoFileName, editable.toString(), null);
        }
    }
    
}
