/*
 * Concrete BasicInputText whose clear tap empties the field. It also offers a helper that forwards
 * each completed text change to an InputWatcher.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 带清除按钮的输入框
 */

public class InputClearText extends BasicInputText {

    public InputClearText(Context context) {
        super(context);
    }

    @Override
    protected void clearContent() {
        // Skips setText when the field is already empty, so clearing an empty field does not
        // notify text watchers.
        if (!TextUtils.isEmpty(this.getText())) {
            setText(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public InputClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
    }

    /**
     * Each call registers another TextWatcher, so adding the same InputWatcher twice notifies it
     * twice for every change.
     */
    public void addInputWatcher(InputWatcher watcher) {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the edit is applied, so the watcher sees the final text, including
                // the empty text left by clearContent.
                watcher.onInputChanged(s);
            }
        });
    }

    public interface InputWatcher {

        void onInputChanged(Editable s);

    }

}
