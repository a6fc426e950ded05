/*
 * An EditText that rejects input containing characters outside an allowed set, puts back the
 * previous text and shows a toast. A single internal TextWatcher saves the text before each change
 * and checks only the inserted span afterwards. It forwards every callback to an optional
 * TextChangeListener set through setSubTextWatcher.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUIController;

public class ContainsEmojiEditText extends EditText {
	private Context context;
	private TextChangeListener subWatcher;
	/**
	 * Set just before the text is put back, so the nested callbacks from setText neither overwrite
	 * lastText nor recheck the restored text; the nested onTextChanged clears it again.
	 */
	private boolean ignoreChange;
	/**
	 * The text before the latest change that was not a restore; this is what setText puts back.
	 */
	private String lastText;

	public ContainsEmojiEditText(Context context) {
		super(context);
		this.context = context;
		initWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initWatcher();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initWatcher();
	}

	private void initWatcher() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!ignoreChange) {
					if (count >= 2) { // 表情符号的字符长度最小为2
						// Only the inserted span is checked; e.g. an emoji above U+FFFF typed at
						// start 3 arrives as two chars, count 2, so s.subSequence(3, 5) is tested.
						CharSequence input = s.subSequence(start, start + count);
						if (containsEmoji(input.toString())) {
							ignoreChange = true;
							SrpUIController.getInstance().showUISRPToast(R.string.toast_no_support_emoji);
							// This re-enters the callbacks with ignoreChange set, so
							// beforeTextChanged keeps lastText and onTextChanged resets the flag.
							setText(lastText);
							Editable editable = getText();
							if (editable instanceof Spannable) {
								Spannable spannable = editable;								
								// Moves the cursor to the end of the restored text.
								Selection.setSelection(spannable, editable.length());
							}
						}
					}
				} else {
					ignoreChange = false;
				}
				
				// The listener still receives the original sequence here, after any restore has
				// already run.
				if (subWatcher != null) {
					subWatcher.onTextChanged(s, start, before, count);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!ignoreChange) {
					lastText = s.toString();
				}
				if (subWatcher != null) {
					subWatcher.beforeTextChanged(s, start, count, after);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (subWatcher != null) {
					subWatcher.afterTextChanged(s);
				}
			}
		});
	}
		
	/**
	 * 检测是否有emoji表情
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			// Scans UTF-16 units one at a time, not code points.
			char codePoint = source.charAt(i);
			if (!isValidChar(codePoint)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A char holds at most 0xFFFF, so surrogate units 0xD800–0xDFFF, which encode supplementary
	 * characters including most emoji, fail every test, as do unlisted control characters and
	 * 0xFFFE–0xFFFF.
	 */
	private static boolean isValidChar(char codePoint) {  
		// 允许的字符：0、\t、\n、\r 以及 [0x20, 0xD7FF]、[0xE000, 0xFFFD]、[0x10000, 0x10FFFF]
        return codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xa || codePoint == 0xd || (codePoint >= 0x20 && codePoint <= 0xd7ff)  
        		|| (codePoint >= 0xe000 && codePoint <= 0xfffd) || (codePoint >= 0x10000 && codePoint <= 0x10ffff);   
    } 

	/**
	 * Only one listener is kept: a later call replaces it, and null stops forwarding.
	 */
	public void setSubTextWatcher(TextChangeListener watcher) {
		this.subWatcher = watcher;
	}
	
	
	/**
	 * Receives TextWatcher's three callbacks, forwarded with unchanged arguments.
	 */
	public static interface TextChangeListener {
		void afterTextChanged(Editable s);
		void beforeTextChanged(CharSequence s, int start, int count, int after);
		void onTextChanged(CharSequence s, int start, int before, int count);
	}
}
