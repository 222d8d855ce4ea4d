/*
 * Handles a keyboard editor action on one React text input. For an active action it dispatches a
 * submit-editing event carrying the current text, clears focus when blur-on-submit is set, and
 * reports whether the action was consumed.
 */
package com.sankuai.saas.foundation.mrn.focus.input;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputSubmitEditingEvent;

/**
 * 焦点跳转回车处理
 */
public class OnEditorActionListener implements TextView.OnEditorActionListener {
    ReactContext reactContext;
    ReactEditText editText;

    OnEditorActionListener(ReactContext reactContext, ReactEditText editText) {
        this.reactContext = reactContext;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 检查事件活性
        boolean isEventActive = (actionId & EditorInfo.IME_MASK_ACTION) != 0 || actionId == EditorInfo.IME_NULL;
        if (!isEventActive) {
            // An action id that has no action bits and is not IME_NULL is swallowed without
            // dispatching anything.
            return true;
        }

        boolean blurOnSubmit = editText.getBlurOnSubmit();
        // Example: a multiline input without blurOnSubmit returns false for DONE but true for
        // NEXT, so on such inputs only NEXT and PREVIOUS are consumed.
        boolean isMultiline = (editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;

        // 发送提交事件
        UIManagerHelper.getEventDispatcherForReactTag(reactContext, editText.getId())
                .dispatchEvent(new ReactTextInputSubmitEditingEvent(editText.getId(), editText.getText().toString()));

        if (blurOnSubmit) {
            editText.clearFocus();
        }
        // 多行输入且未设置blurOnSubmit时不消费回车（NEXT/PREVIOUS除外）
        return blurOnSubmit || !isMultiline || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS;
    }
}
