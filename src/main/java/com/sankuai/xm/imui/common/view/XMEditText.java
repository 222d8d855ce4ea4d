/*
 * An EditText that handles one context-menu action itself by reading clipboard text, passing it
 * through an optional listener and inserting the result, so the host can rewrite pasted content.
 * Other actions go to the platform handler, and any exception it throws is logged and reported as
 * not handled.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.meituan.android.clipboard.ClipboardUtil;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.common.util.UiUtils;

public class XMEditText extends AppCompatEditText {
    private EditTextOnPasteListener pasteListener;

    public interface EditTextOnPasteListener {
        CharSequence filterPaste(@NonNull CharSequence charSequence);
    }

    private CharSequence filterPasteText(CharSequence charSequence) {
        EditTextOnPasteListener listener = this.pasteListener;
        // Without a listener the text is inserted unchanged.
        return listener != null ? listener.filterPaste(charSequence) : charSequence;
    }

    @Override // android.widget.TextView
    public boolean onTextContextMenuItem(int id) {
        // For this id the call returns true even when the clipboard is empty.
        if (id == 16908322) {
            int start = 0;
            int end = getText().length();
            // Unfocused, the range is the whole text, so the clipboard text replaces everything;
            // focused, it is the selection, ordered and clamped to 0 so negative offsets still
            // give a valid range.
            if (isFocused()) {
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();
                start = Math.max(0, Math.min(selectionStart, selectionEnd));
                end = Math.max(0, Math.max(selectionStart, selectionEnd));
            }
            CharSequence clipText = ClipboardUtil.getText("YOUR_CLIPBOARD_TOKEN", UiUtils.appContext);
            if (!TextUtils.isEmpty(clipText) && clipText != null) {
                CharSequence filteredText = filterPasteText(clipText);
                Selection.setSelection(getText(), end);
                getText().replace(start, end, filteredText);
            }
            return true;
        }
        try {
            return super.onTextContextMenuItem(id);
        } catch (Exception e) {
            IMUILog.error(e);
            return false;
        }
    }

    public void setOnPasteListener(EditTextOnPasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public XMEditText(Context context) {
        super(context);
    }

    public XMEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public XMEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
