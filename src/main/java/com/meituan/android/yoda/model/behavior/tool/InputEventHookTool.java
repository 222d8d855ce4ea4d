/*
 * Walks a view tree depth-first and attaches a text watcher to each EditText it finds; after every
 * change the watcher hands the field's full text to Recorder.recordInput. A view tag keyed by
 * HOOKED_TAG marks the fields already hooked, so calling hookView again on the same tree adds no
 * second watcher.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meituan.android.yoda.model.behavior.Recorder;

/**
 * Hooks the text fields of a view tree: each change of a field's text is recorded as an input
 * event. A field is hooked once.
 */
public final class InputEventHookTool {
    private static final int HOOKED_TAG = 0x7f0b5e01;

    private InputEventHookTool() {
    }

    public static void hookView(View view) {
        // An EditText is not searched for children, and views that are neither EditText nor
        // ViewGroup are skipped.
        if (view instanceof EditText) {
            hookEditText((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookView(group.getChildAt(i));
            }
        }
    }

    private static void hookEditText(final EditText editText) {
        if (Boolean.TRUE.equals(editText.getTag(HOOKED_TAG))) {
            return;
        }
        // The field is marked before the watcher is added, so a repeated call sees the tag and
        // returns.
        editText.setTag(HOOKED_TAG, Boolean.TRUE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is passed each time, not just the range that changed.
                Recorder.recordInput(editText, s.toString());
            }
        });
    }
}
