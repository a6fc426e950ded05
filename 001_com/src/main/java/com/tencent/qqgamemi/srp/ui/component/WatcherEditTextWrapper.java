/*
 * Makes an EditText switch between a read-only display state and an editing state, and caps its
 * content by byte count. setMaxLimit wires the parts in order: an input filter for spaces, a
 * switch to the display state, a click listener that returns to editing, a byte-limit watcher, and
 * an editor-action listener that ends editing on Done. The key listener acts as the switch. The
 * display state removes it and parks it in the view tag R.id.tag_editTitle_listener, and the
 * editing state puts it back from that tag. The wrapper methods are static, so per-view state
 * lives only in the view's tag and in the listener objects.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.dpsrp.R;

import java.io.UnsupportedEncodingException;

/**
 * EditText的包装类
 * <pre>
 * 1. 发布后保持可点击状态，无点击无输入状态
 * 2. 点击后弹出键盘编辑，光标置于文字末尾
 * 3. 点击键盘上的完成按钮后，关闭编辑并显示输入的内容，为空时显示默认文本
 * 4. 输入超过最大字节数时截断
 * </pre>
 */
public class WatcherEditTextWrapper {

    private static String TAG = WatcherEditTextWrapper.class.getSimpleName();

    /**
     * 设置最大输入
     * 
     * @param editText 编辑框
     * @param defaultText 默认文本
     * @param maxBytes 限制最大字节数
     * @param l 编辑动作的回调
     */
    public static void setMaxLimit(final EditText editText, String defaultText, int maxBytes,
                                   TextView.OnEditorActionListener l) {

        if (editText == null) {
            return;
        }

        setEditTextInhibitInputSpace(editText);

        // Entering the display state saves the view's current key listener into the tag. Later
        // edits depend on that saved copy, because the Done handler clears the listener without
        // saving it.
        onFocusChange(editText, false);
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After Done the view is no longer focusable, so it is not focused and a click
                // re-enters editing. Clicks made during editing are ignored.
                if (!editText.isFocused()) {
                    // 返回编辑状态
                    onFocusChange(editText, true);
                }
            }
        });

        // The limit is in bytes, not characters. With 10, ten ASCII letters fit, but only three
        // characters such as 中, since a fourth would make 12.
        editText.addTextChangedListener(new MaxLimitTextWatcher(editText, maxBytes));

        setOnEditorActionListener(editText, defaultText, l);
    }

    private static void setOnEditorActionListener(final EditText editText, final String defaultText,
                                                  TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(new OnEditorActionListener(editText, defaultText, l));
    }

    private static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {

            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Returning an empty string discards the inserted text; returning null keeps it
                // unchanged.
                if (source.equals(" "))
                    return "";// 空格不能编辑
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any filter already on the view, such as
        // one from maxLength in XML, is dropped.
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * Ends editing when the IME reports Done, then forwards every action, Done or not, to the
     * caller's listener.
     */
    private static class OnEditorActionListener implements TextView.OnEditorActionListener {
        private EditText mEditText;
        private String defaultText;
        private TextView.OnEditorActionListener mOnEditorActionListener;

        public OnEditorActionListener(EditText editText, String defaultText, TextView.OnEditorActionListener l) {
            this.mEditText = editText;
            this.defaultText = defaultText;
            this.mOnEditorActionListener = l;
        }

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 当按下done键
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                String oldStr = v.getText().toString();
                // An empty entry is replaced by the default text, which becomes the real content
                // rather than only a hint.
                if (TextUtils.isEmpty(oldStr)) {
                    // 为空时使用默认文本
                    v.setHint(defaultText);
                    oldStr = v.getHint().toString();
                }
                // Only the listener is removed here. The copy saved in the tag by the earlier
                // display-state switch is what a later click restores.
                v.setKeyListener(null); // 关闭编辑

                // 隐藏输入框的编辑状态
                if (mEditText != null) {
                    mEditText.setFocusable(false);
                    mEditText.setSelection(0);
                    mEditText.setText(oldStr);
                }
            }
            if (mOnEditorActionListener != null) {
                mOnEditorActionListener.onEditorAction(v, actionId, event);
            }
            // Returning false lets TextView run its own default handling for the action after both
            // listeners.
            return false;
        }

    }

    /**
     * Trims the text back to the byte limit whenever a change pushes it over.
     */
    public static class MaxLimitTextWatcher implements TextWatcher {

        private EditText mEditText;
        private int mMaxBytes;

        public MaxLimitTextWatcher(EditText editText, int maxBytes){
            this.mEditText = editText;
            this.mMaxBytes = maxBytes;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole current text from the view rather than from the callback arguments,
            // so the check covers the full content after the change.
            Editable buf = mEditText.getText();
            String str = buf.toString();
            if (str.getBytes().length > mMaxBytes) {
                int selectionEnd = Selection.getSelectionEnd(buf);
                String temp = getWholeText(buf.toString(), mMaxBytes);
                // setText fires this watcher again. The trimmed text fits, so that nested call
                // changes nothing.
                mEditText.setText(temp);
                Editable newBuf = mEditText.getText();
                int newLen = newBuf.length();
                // 光标位置是否大于文件最大长度
                if (selectionEnd > newLen) {
                    selectionEnd = newLen;
                }

                // 设置光标
                Selection.setSelection(newBuf, selectionEnd);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Returns the longest prefix, not ending inside a surrogate pair, whose estimated UTF-8 size
         * is at most charMaxCount bytes.
         * Example with limit 5: "ab中文" counts 1+1+3 = 5 up to 中, and 文 would make 8, so the result
         * is "ab中". Each half of a surrogate pair counts 3, so an emoji counts 6 against its real
         * 4 and the estimate never undercounts.
         */
        public String getWholeText(String src, int charMaxCount) {
            String retStr = src;
            try {
                // Null input, and text whose real UTF-8 size already fits, are returned as they
                // are.
                if (src != null && src.getBytes("utf-8").length > charMaxCount) {
                    char[] arr = src.toCharArray();
                    int curBytesCount = 0; // 当前总长度
                    int pos = 0;

                    for (char c : arr) {
                        // 在0到128之间的字符占一个字节，在128到2047的字符占两个字节，大于2048占3个字节。
                        if (c >= 0 && c <= 127) {
                            curBytesCount++;
                        } else if (c >= 128 && c <= 2047) {
                            curBytesCount += 2;
                        } else {
                            curBytesCount += 3;
                        }

                        // pos counts the characters kept, and stops before the first character
                        // that would overflow.
                        if (curBytesCount > charMaxCount) {
                            break;
                        }
                        pos++;
                    }
                    // Example with limit 4 and "a" followed by an emoji: a makes 1, the high
                    // surrogate 4 and the low surrogate 7, so pos stops at 2. The kept high
                    // surrogate is then dropped and the result is "a".
                    if (pos > 0 && Character.isHighSurrogate(arr[pos - 1])) {
                        pos--;
                    }
                    retStr = String.valueOf(arr, 0, pos);
                }
            } catch (UnsupportedEncodingException e) {
            }
            return retStr;
        }
    };

    /**
     * Switches between editing (true) and display (false). Display saves the key listener only
     * when it is non-null, so a second display call, made once the listener is already null, keeps
     * the saved one instead of overwriting it.
     */
    private static void onFocusChange(final EditText editText, boolean hasFocus) {

        if (hasFocus) {
            // 获取并设置EditText焦点
            Object tag = editText.getTag(R.id.tag_editTitle_listener);
            if (tag != null) {
                editText.setKeyListener((android.text.method.KeyListener) tag); // 设置编辑
            }
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setCursorVisible(true);
        } else {
            KeyListener keyListener = editText.getKeyListener();
            if (keyListener != null) {
                editText.setTag(R.id.tag_editTitle_listener, keyListener);
            }
            editText.setKeyListener(null);
            editText.setFocusable(false);
            editText.setCursorVisible(false);
        }

        // 显示或隐藏软键盘
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            String edTitleStr = editText.getText().toString();
            editText.setSelection(TextUtils.isEmpty(edTitleStr) ? 0 : edTitleStr.length()); // 光标移到文字末尾
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
