/*
 * Turns a plain EditText into a tap-to-edit title field. setup strips spaces, starts the field
 * read-only, switches editing on at the first click, caps the content by byte count and wraps the
 * caller's editor-action listener. Editing is switched off by stashing the KeyListener in a view
 * tag, and switched on again by restoring it from that tag. So a field only regains input if
 * setEditing(false) stored its listener first, which setup does at the start. On the IME Done
 * action, an empty field takes the hint as its text and the field is locked again.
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

public class EditTextWrapper {

	static private String TAG = "WatcherEditTextWrapper";

	/**
	 * 编辑器初始化
	 * 
	 * @param editText
	 * @param hint
	 * @param maxBytes
	 * @param listener
	 */
	static public void setup(final EditText editText, String hint, int maxBytes,
			TextView.OnEditorActionListener listener) {
		// With a null editText, setup installs no filter, listener or watcher at all.
		if (null != editText) {

			// 禁用空格
			disableSpaces(editText);

			// 设置初始不编辑
			setEditing(editText, false);

			// 添加点击事件
			editText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only a click while unfocused switches to editing, so clicks inside an active
					// field leave the cursor and keyboard alone.
					if (!editText.isFocused()) {
						setEditing(editText, true);
					}
				}
			});

			// 长度限制
			editText.addTextChangedListener(new TextLengthWatcher(editText,
					maxBytes));

			bindEditorAction(editText, hint, listener);
		}
	}

	static private void bindEditorAction(EditText editText, String hint,
			TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(new EditorActionWrapper(editText,
				hint, listener));
	}

	/**
	 * Finishes an edit on IME_ACTION_DONE, then passes every event to the caller's listener,
	 * whatever its action id.
	 */
	static private class EditorActionWrapper implements TextView.OnEditorActionListener {

		private TextView.OnEditorActionListener delegate;
		private EditText editText;
		private String hint;

		public EditorActionWrapper(EditText edit, String hint,
				TextView.OnEditorActionListener delegate) {
			this.editText = edit;
			this.hint = hint;
			this.delegate = delegate;
		}

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (EditorInfo.IME_ACTION_DONE == actionId) {
				String name = v.getText().toString();
				// An empty field takes the hint as its text, so the title is never left blank;
				// e.g. empty input with hint "Title" ends with the text "Title".
				if (TextUtils.isEmpty(name)) {
					v.setHint(hint);
					name = v.getHint().toString();
				}
				// The listener is cleared without being stored again, so the next setEditing(true)
				// restores the one setup saved in the tag.
				v.setKeyListener(null);

				// 同步标题显示
				if (null != editText) {
					editText.setFocusable(false);
					editText.setSelection(0);
					editText.setText(name);
				}
			}

			if (null != delegate) {
				delegate.onEditorAction(v, actionId, event);
			}

			// Returning false lets the default Done handling run as well.
			return false;
		}
	}

	/**
	 * 禁用空格
	 */
	static private void disableSpaces(EditText editText) {
		// setFilters replaces any filters already on the field with this single one.
		editText.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Only a source that is exactly one space is dropped; pasted text such as "a b"
				// passes through unchanged.
				return source.equals(" ") ? "" : null;
			}
		} });
	}

	/**
	 * 设置编辑状态
	 * 
	 * @param editing
	 */
	static private void setEditing(EditText editText, boolean editing) {
		if (editing) {
			KeyListener l = (KeyListener) editText
					.getTag(R.id.tag_editTitle_listener);
			if (null != l) {
				editText.setKeyListener(l);
			}
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			editText.setCursorVisible(true);
		} else {
			KeyListener l = editText.getKeyListener();
			if (null != l) {
				// The tag is written only for a non-null listener, so disabling an already
				// disabled field keeps the saved listener.
				editText.setTag(R.id.tag_editTitle_listener, l);
			}
			editText.setKeyListener(null);
			editText.setFocusable(false);
			editText.setCursorVisible(false);
		}
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editing) {
			String name = editText.getText().toString();
			// 光标定位
			editText.setSelection(null == name || TextUtils.isEmpty(name) ? 0
					: name.length());

			// 弹出输入法
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			// 隐藏输入法
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 字符长度监听器
	 * 
	 */
	static public class TextLengthWatcher implements TextWatcher {

		private EditText editText;
		private int maxBytes;

		public TextLengthWatcher(EditText edit, int maxLength) {
			editText = edit;
			maxBytes = maxLength;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = editText.getText();
			// getBytes() here uses the platform default charset, while truncateToBytes counts
			// UTF-8 lengths.
			if (editable.toString().getBytes().length > maxBytes) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = truncateToBytes(editable.toString(), maxBytes);
				// setText calls this watcher again with the shortened text.
				editText.setText(str);
				editable = editText.getText();
				int newLen = editable.length();
				// The old selection end is clamped so it cannot point past the shortened text.
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}

		// Cuts the string so its UTF-8 size stays within maxByte
		public String truncateToBytes(String str, int maxByte) {
			try {
				if (str != null && str.getBytes("utf-8").length > maxByte) {
					char[] tempStr = str.toCharArray();
					// Running UTF-8 byte total of the chars read so far, adding 1, 2 or 3 per char
					// by its code range.
					int counterOfDoubleByte = 0;
					int i = 0;
					while (true) {
						if (i >= tempStr.length) {
							i = 0;
							break;
						}
						char ch = tempStr[i];
						if (ch >= 0 && ch <= 0x7f)
							counterOfDoubleByte++;
						else if (ch >= 0x80 && ch <= 0x7ff)
							counterOfDoubleByte = counterOfDoubleByte + 2;
						else
							counterOfDoubleByte = counterOfDoubleByte + 3;
						// The loop stops at the first char that would exceed the limit, so valueOf
						// keeps only the chars before it; e.g. "ab中" with maxByte 4 gives totals
						// 1, 2 and 5, stops at i=2 and returns "ab".
						if (counterOfDoubleByte > maxByte)
							break;
						i++;
					}
					str = String.valueOf(tempStr, 0, i);
					return str;
				}
			} catch (UnsupportedEncodingException e) {
			}
			return str;
		}
	}
}
