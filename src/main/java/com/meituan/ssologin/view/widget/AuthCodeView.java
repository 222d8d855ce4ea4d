/*
 * Lays out a row of numeric EditText fields for entering a verification code, one digit per field,
 * and reports the joined code to an OnCodeInputDown listener. initAttributes builds the fields
 * from the acv_code_count attribute. addEditTexts attaches each field's key and text listeners,
 * adds the fields as children and registers a layout listener that shows the keyboard. onLayout
 * spreads the fields across the width. Typing moves focus forward, delete moves it back, and a
 * full-length paste into the first field is split across all fields. The group takes every touch
 * itself and then focuses the first empty field.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;

public class AuthCodeView extends ViewGroup {
    public interface OnCodeInputDown{
        void onCodeInput(String code);
    }

    /**
     * Number of fields, overwritten from the acv_code_count attribute (default 6) in
     * initAttributes; the text watcher reads it to index the last field and onLayout reads it to
     * space the fields.
     */
    private int codeCount = 6;
    private ArrayList<EditText> codeEdits;
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Becomes true once the layout listener's keyboard request is accepted; until then every
     * global layout pass asks again.
     */
    private boolean focusRequested = false;
    private OnCodeInputDown inputDownListener;

    public AuthCodeView(Context context) {
        this(context, null);
    }

    public AuthCodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public AuthCodeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initAttributes(context, attributeSet);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        // Each field is 40dp by 60dp; onLayout reuses these values, so fields are not stretched to
        // the height of this view.
        itemWidth = (int)Utils.intToDpPx(40, getResources().getDisplayMetrics());
        itemHeight = (int)Utils.intToDpPx(60, getResources().getDisplayMetrics());

        // The attributes are read before any field is built, because codeCount decides how many
        // fields are created.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AuthCodeView);
        codeCount = typedArray.getInt(R.styleable.AuthCodeView_acv_code_count, 6);

        codeEdits = new ArrayList<>();
        for (int i = 0; i < codeCount; i++) {
            SSOAuthCodeEdit editText = new SSOAuthCodeEdit(context);
            editText.setGravity(Gravity.CENTER);
            editText.setTextSize(27.0F);
            editText.setMaxLines(1);
            editText.setTextColor(Color.parseColor("#333333"));
            editText.setBackgroundResource(R.drawable.auth_code_edit_bg);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The first field stays unlimited so that a pasted code can be received
            if (i > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            }
            editText.setWidth(itemWidth);
            editText.setHeight(itemHeight);
            codeEdits.add(editText);
        }
        typedArray.recycle();
        // This must come after the list is filled, because the listeners look up neighbouring
        // fields by index in codeEdits.
        addEditTexts();
    }

    private void addEditTexts() {
        for (int i = 0; i < codeEdits.size(); i++) {
            bindEditText(i);
            addView(codeEdits.get(i));
        }
        // The listener stays registered; once focusRequested is true it does nothing on later
        // layouts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!focusRequested) {
                    focusRequested = showSoftInput3(codeEdits.get(0), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void focusFirstEdit() {
        showSoftInput3(codeEdits.get(0), 0);
    }

    /**
     * Links the field at index to its neighbours: delete clears a field and steps back, and text
     * input steps forward and may report the code. Exceptions during setup and in the key handler
     * are swallowed.
     */
    private void bindEditText(final int index) {
        try {
            EditText editText = codeEdits.get(index);
            editText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        // Delete on a non-empty field clears it, and on an empty field clears the
                        // previous one and moves focus there, so repeated presses walk back to the
                        // first field. Returning false lets the field handle the key as well.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                            if (!TextUtils.isEmpty(codeEdits.get(index).getText().toString())) {
                                codeEdits.get(index).setText("");
                            } else if (index > 0) {
                                codeEdits.get(index - 1).setText("");
                                codeEdits.get(index - 1).requestFocus();
                            }
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // Empty text is ignored, including the clears made by clearCode and the
                        // delete handler.
                        if (!TextUtils.isEmpty(charSequence)) {
                            String code = charSequence.toString();
                            int length = charSequence.length();
                            // A full pasted code is spread over all fields
                            if (length > 1 && length == codeCount) {
                                // Each setText re-enters that field's own watcher with one
                                // character, so focus steps forward and the code is reported once
                                // the last field is set. Example: pasting 123456 into the first of
                                // six fields gives the digits 1 to 6 in order.
                                for (int j = 0; j < codeEdits.size(); j++) {
                                    codeEdits.get(j).setText(code.substring(j, j + 1));
                                }
                            } else {
                                // Any other multi-character text, such as three digits pasted into
                                // the first of six fields, is cut to its first character; only the
                                // first field has no length filter.
                                if (code.length() > 1) {
                                    editText.setText(code.substring(0, 1));
                                }
                                if (index < codeEdits.size() - 1) {
                                    codeEdits.get(index + 1).requestFocus();
                                }

                                // The code is reported whenever a field receives text while the
                                // last field is non-empty, so changing an earlier digit after
                                // completion reports again.
                                if (!TextUtils.isEmpty(codeEdits.get(codeCount-1).getText())) {
                                    StringBuilder codeInput = new StringBuilder();
                                    for (int j = 0; j < codeEdits.size(); j++) {
                                        codeInput.append(codeEdits.get(j).getText().toString());
                                    }
                                    if (inputDownListener != null) {
                                        inputDownListener.onCodeInput(codeInput.toString());
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        Utils.logException(throwable);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Focuses the field and asks the input method to show the keyboard with the given flags,
     * returning InputMethodManager.showSoftInput's result.
     */
    private boolean showSoftInput3(EditText editText, int i) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.showSoftInput(editText, i);
    }

    /**
     * Joins the field texts in order; empty fields add nothing, so the result can be shorter than
     * codeCount.
     */
    public String getAuthCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < codeEdits.size(); i++) {
            builder.append(codeEdits.get(i).getText().toString());
        }
        return builder.toString();
    }

    /**
     * Each clear reaches that field's watcher as empty text, which is ignored, so no code is
     * reported; focus and keyboard go back to the first field.
     */
    public void clearCode() {
        for (int i = 0; i < codeEdits.size(); i++) {
            codeEdits.get(i).setText("");
        }
        codeEdits.get(0).requestFocus();
        showSoftInput3(codeEdits.get(0), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The space left over after the fields is split into codeCount - 1 gaps, with integer division.
        // Example: width 600, itemWidth 80 and 6 fields give (600 - 480) / 5 = 24, so field i
        // starts at i * 104 and the last ends at 600. If the view is narrower than the fields, the
        // margin is negative and the fields overlap.
        int margin = (getMeasuredWidth() - itemWidth * codeCount) / Math.max(1, codeCount - 1);

        // Children are placed against the top edge with height itemHeight, whatever the height of
        // this view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * (itemWidth + margin);
            int right = left + itemWidth;
            child.layout(left, 0, right, itemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured first; super.onMeasure then records this view's own size from
        // the given specs.
        for (int i = 0; i < codeEdits.size(); i++) {
            View view = getChildAt(i);
            measureChild(view, getMeasuredWidth(), getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Returning true routes every touch to onTouchEvent here, so the fields never get touches
     * directly and the code below chooses the focus.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release the loop ends with focus on the first empty field, or on the last field when
        // every field is filled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < codeEdits.size(); i++) {
                EditText editText = codeEdits.get(i);
                String text = editText.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    showSoftInput3(editText, 0);
                    return true;
                } else {
                    showSoftInput3(codeEdits.get(codeCount-1), 0);
                }
            }
        }
        return true;
    }
    /**
     * Replaces any previous listener; null stops reporting.
     */
    public void setOnCodeInputDown(OnCodeInputDown listener) {
        this.inputDownListener = listener;
    }
}
