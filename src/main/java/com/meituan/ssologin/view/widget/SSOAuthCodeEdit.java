/*
 * An EditText for SMS verification codes whose input connection turns every delete-surrounding
 * request from the input method into a single DEL key-down event sent to the view.
 * onCreateInputConnection wraps the default connection in XMTextInputConnection, which passes
 * commitText and finishComposingText unchanged to the wrapped target.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 专用于SSO短信验证码的EditText，删除文字时手动分发删除键的{@link KeyEvent} 事件
 */
public class SSOAuthCodeEdit extends EditText {
	
	public SSOAuthCodeEdit(Context context) {
		super(context);
	}
	
	public SSOAuthCodeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSOAuthCodeEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Wraps the connection created by EditText so that deletes from the keyboard go through
		// deleteSurroundingText below.
		return new XMTextInputConnection(super.onCreateInputConnection(outAttrs), this);
	}

	private static class XMTextInputConnection extends InputConnectionWrapper {

		SSOAuthCodeEdit authEdit;

		public XMTextInputConnection(InputConnection target, SSOAuthCodeEdit authEdit) {
			// Passing true marks the wrapped connection as mutable for InputConnectionWrapper.
			super(target, true);
			this.authEdit = authEdit;
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean finishComposingText() {
			return super.finishComposingText();
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {

			// The requested lengths are ignored: each call produces one DEL key-down, so deletion
			// follows the view's key-event handling, and returning true reports the request as
			// handled.
			authEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			return true;
	
		}

	}

}
