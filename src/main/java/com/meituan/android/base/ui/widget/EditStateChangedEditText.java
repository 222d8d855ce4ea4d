package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.utils.UIUtil;

/**
 * An EditText that shows an edit icon at its right end only while it holds text, with a pressed
 * variant while focused. A focus listener and a text watcher each call updateDrawable. The focus
 * listener records focus in a field so the watcher, which gets no focus information, can reuse it.
 */
public class EditStateChangedEditText extends EditText {

    /**
     * Starts false, so text set before any focus change gets the normal icon rather than the
     * pressed one.
     */
    private boolean focused = false;

    public EditStateChangedEditText(Context context) {
        super(context);
        init(context);
    }

    public EditStateChangedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditStateChangedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.setOnFocusChangeListener(new FocusChangeListenerImpl());
        this.addTextChangedListener(new TextWatcherImpl());
        // Leaves a 5 dp gap between the text and the icon.
        this.setCompoundDrawablePadding(UIUtil
                        .dp2px(context, 5));
    }

    /**
     * Three outcomes: text without focus shows the normal icon, text with focus shows the pressed
     * icon, and no text removes all compound drawables, including any on the left or top.
     */
    protected void updateDrawable(boolean lengthNonZero, boolean focus) {
        if (lengthNonZero) {
            if (!focus) {
                this.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.commonui_btn_edit_normal,
                        0);
            } else {
                this.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.commonui_btn_edit_pressed,
                        0);
            }
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0);
        }
    }

    //private structure

    private class FocusChangeListenerImpl implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast holds because this listener is registered only on this EditText in init.
            EditText editText = (EditText) v;
            focused = hasFocus;
            boolean lengthNoneZero = !TextUtils.isEmpty(editText
                    .getText().toString());
            updateDrawable(lengthNoneZero, hasFocus);
        }
    }

    private class TextWatcherImpl implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Emptying the text after an edit, such as deleting the last character, removes the
            // icon at once.
            boolean lengthNoneZero = !TextUtils.isEmpty(arg0.toString());
            updateDrawable(lengthNoneZero, focused);
        }
    }
}
