/*
 * A labelled form input that wraps an EditText from one of two inflated layouts and adds a clear
 * button, an error message, a divider line and optional extra views on either side. Attributes are
 * read once in initAttributes to configure the field, then bindListeners wires a text watcher, a
 * focus listener, the clear button and an outside-touch check. When formatType is TYPE_NONE, typed
 * text is rewritten with StringUtils.formatPhoneNumber and validate requires 11 characters once
 * spaces are removed. While the field has focus, a transparent full-size overlay built in
 * onWindowFocusChanged sits in the root view so that touches outside the field can clear focus and
 * hide the keyboard.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.epassport.base.utils.KeyBoardUtil;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.R;

public class CustomerFormEditText extends FrameLayout {

    /**
     * Sentinel for formatType and orientation; a formatType of UNSET skips both the phone
     * formatting in the text watcher and the length rule in validate.
     */
    private static final int UNSET = -1;
    private static final int TYPE_NONE = 0;
    EditText editText;
    TextView labelView;
    View clearView;
    ViewGroup parentView;
    /**
     * Transparent full-size view built in onWindowFocusChanged; the focus listener adds it to
     * parentView when the field gains focus and removes it when focus is lost.
     */
    View overlayView;
    String label;
    EditTextChange textChangeListener;
    /**
     * Selects input handling: TYPE_NONE turns on phone formatting and the 11-character check, and
     * UNSET, the constructor default, turns both off.
     */
    int formatType;
    FrameLayout leftAddViewLayout;
    FrameLayout rightAddViewLayout;
    /**
     * Re-entrancy flag for the text watcher. It is set before the watcher calls setText on its own
     * field, so the nested callback that this call triggers clears the flag instead of formatting
     * again.
     */
    boolean isFormatting;
    TextView errorView;
    OnEditTextFocusChangeListener focusChangeListener;
    StatisticsListener statisticsListener;
    /**
     * From ep_editFocus. When false, the container is focusable from the start. When true, it
     * becomes focusable only after the inner field first gains focus.
     */
    boolean isEditFocusable;
    /**
     * When set, the field turns bold while it holds text and goes back to the default typeface
     * when empty, so the hint keeps normal weight.
     */
    boolean isBold;
    TextView dividerLine;
    /**
     * From ep_orientation: 0 picks the horizontal layout, and any other value, including UNSET,
     * picks the stacked one.
     */
    int orientation;

    public interface EditTextChange {
        void onTextChanged2(Editable editable);
    }

    public interface StatisticsListener {
        void onFocusGained();
    }

    public interface OnEditTextFocusChangeListener {
        void onFocusChanged(boolean focus);
    }

    public CustomerFormEditText(Context context) {
        this(context, null);
    }

    public CustomerFormEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerFormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before initAttributes because that method uses the current orientation as the
        // attribute default.
        formatType = UNSET;
        orientation = UNSET;
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EPassportFormEditText);
        label = typedArray.getString(R.styleable.EPassportFormEditText_ep_edit_label);
        String errorMsg = typedArray.getString(R.styleable.EPassportFormEditText_ep_error);
        int inputType = typedArray.getInt(R.styleable.EPassportFormEditText_android_inputType, InputType.TYPE_CLASS_TEXT);
        String hint = typedArray.getString(R.styleable.EPassportFormEditText_android_hint);
        int maxLength = typedArray.getInt(R.styleable.EPassportFormEditText_android_maxLength, UNSET);
        isEditFocusable = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_editFocus, false);
        boolean lineVisible = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_lineVisible, true);
        isBold = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_isBold, false);
        boolean singleLine = typedArray.getBoolean(R.styleable.EPassportFormEditText_android_singleLine, false);
        orientation = typedArray.getInt(R.styleable.EPassportFormEditText_ep_orientation, orientation);
        // All attributes are copied into locals or fields first, because the TypedArray must not
        // be read after recycle.
        typedArray.recycle();

        if (orientation == 0) {
            LayoutInflater.from(context).inflate(R.layout.customer_form_edit_text_horizontal_layout, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.customer_form_edit_text_layout, this, true);
        }
        if (!isEditFocusable) {
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
        }
        // The views are looked up after inflation. Except for the two side containers, later
        // methods use them without null checks.
        labelView = findViewById(R.id.label);
        editText = findViewById(R.id.input);
        clearView = findViewById(R.id.clear);
        errorView = findViewById(R.id.error_message);
        dividerLine = findViewById(R.id.edit_divider_line);
        leftAddViewLayout = findViewById(R.id.left_add_view_layout);
        rightAddViewLayout = findViewById(R.id.right_add_view_layout);
        if (lineVisible) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
        // The divider starts unselected; the focus listener turns its selected state on while the
        // field is focused.
        dividerLine.setSelected(false);

        labelView.setText(label);
        editText.setInputType(inputType);
        editText.setHint(hint);
        errorView.setText(errorMsg);
        // Single-line mode keeps one line and scrolls sideways. Otherwise the field wraps to at
        // most three lines and scrolls vertically.
        if (singleLine) {
            editText.setSingleLine();
            editText.setMaxLines(1);
            editText.setHorizontallyScrolling(true);
            editText.setVerticalScrollBarEnabled(false);
        } else {
            editText.setSingleLine(false);
            editText.setMaxLines(3);
            editText.setHorizontallyScrolling(false);
            editText.setVerticalScrollBarEnabled(true);
        }
        // setFilters replaces the whole filter list, so a missing or non-positive maxLength
        // installs an empty list instead of keeping any earlier filter. Example: a maxLength of 20
        // installs one LengthFilter that caps input at 20 characters.
        if (maxLength > 0) {
            InputFilter[] inputFilters = new InputFilter[1];
            inputFilters[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(inputFilters);
        } else {
            InputFilter[] inputFilters = new InputFilter[0];
            editText.setFilters(inputFilters);
        }

        editText.setTypeface(Typeface.DEFAULT);
        bindListeners();
    }

    public boolean isTextEmpty() {
        // Uses StringUtils.anyBlank, while validate uses StringUtils.anyEmpty on the same text.
        return StringUtils.anyBlank(getText());
    }

    public EditText getEditText() {
        return editText;
    }

    public String getTextLabel () {
        return label;
    }

    public void setContentViewHint(String text) {
        editText.setHint(text);
    }

    public void setErrorMsg(String errorMsg) {
        errorView.setText(errorMsg);
    }

    public void setLabelViewText(String content) {
        labelView.setText(content);
    }

    public void setOnEditTextFocusChangeListener(final OnEditTextFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    /**
     * Key listeners go to the inner EditText rather than to this container, because the field
     * holds focus while typing.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        editText.setOnKeyListener(l);
    }

    public void setStatisticsListener(StatisticsListener listener) {
        this.statisticsListener = listener;
    }

    public void setText(CharSequence c) {
        editText.setText(c);
    }

    public void setTextChangeListener(EditTextChange listener) {
        this.textChangeListener = listener;
    }

    private void bindListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and drops the bold typeface.
                if (TextUtils.isEmpty(s)) {
                    if (isBold) {
                        editText.setTypeface(Typeface.DEFAULT);
                    }
                    clearView.setVisibility(View.GONE);
                } else {
                    if (isBold) {
                        editText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // The clear button and error hiding react only to edits made while the field
                    // is focused, so a programmatic setText on an unfocused field leaves them
                    // unchanged.
                    if (editText.isFocused()) {
                        clearView.setVisibility(View.VISIBLE);
                    }
                    if (editText.isFocused() && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    // mobile stays null unless formatType is TYPE_NONE.
                    String mobile = null;
                    String providedText = getText();
                    if (formatType == TYPE_NONE) {
                        mobile = StringUtils.formatPhoneNumber(providedText);
                    }
                    // Outer pass: mark formatting, replace the text, then place the cursor.
                    // setText re-enters this method, and that nested pass finds isFormatting set
                    // and takes the branch that clears it.
                    if (formatType == TYPE_NONE && !isFormatting) {
                        isFormatting = true;
                        if(mobile == null) return;
                        editText.setText(mobile);
                        // newPosition is the cursor position after the edit in the unformatted
                        // text. Example: inserting one character at start 3 gives 4. If index 3 of
                        // the formatted string is a space, the cursor moves to 5, after the
                        // inserted character rather than before the space.
                        int newPosition = start + count;
                        if (newPosition < mobile.length() && newPosition < s.length()) {
                            // When deleting (before > 0) and the character before the cursor is a
                            // space, the cursor steps back one so it sits before that space.
                            if (before > 0 && newPosition - 1 >= 0 && mobile.charAt(newPosition - 1) == ' ') {
                                editText.setSelection(newPosition - 1);
                            } else {
                                if (newPosition - 1 >= 0 && mobile.charAt(newPosition - 1) == ' ') {
                                    editText.setSelection(newPosition + 1);
                                } else {
                                    editText.setSelection(newPosition);
                                }
                            }
                        } else {
                            // When the cursor is at or past the end of either string, it is
                            // clamped to the shorter of the old and the formatted lengths.
                            if (mobile.length() > s.length()) {
                                editText.setSelection(s.length());
                            } else {
                                editText.setSelection(mobile.length());
                            }
                        }
                    } else if (isFormatting) {
                        isFormatting = false;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In formatting mode the cursor goes to the end of the text after each change.
                if (formatType == TYPE_NONE && editText.getText() != null) {
                    editText.setSelection(editText.getText().length());
                }
                // The external listener sees every change, including the nested one caused by the
                // formatter's setText.
                if (textChangeListener == null) return;
                textChangeListener.onTextChanged2(s);
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Listeners run first, then the visuals; the clear button shows only for focused,
                // non-empty text.
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChanged(hasFocus);
                }
                if (hasFocus && statisticsListener != null) {
                    statisticsListener.onFocusGained();
                }
                boolean shouldClearVisible = !TextUtils.isEmpty(editText.getText()) && hasFocus;
                clearView.setVisibility(shouldClearVisible ? View.VISIBLE : View.GONE);
                // Gaining focus marks the divider, hides any error, shows the keyboard and adds
                // the overlay to the root so that outside taps can be caught.
                if (hasFocus ) {
                    dividerLine.setSelected(true);
                    if (errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    // Deferred focusability for ep_editFocus fields, applied once the inner field
                    // has been focused.
                    if (isEditFocusable) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                    }
                    editText.requestFocus();
                    KeyBoardUtil.showKeyboard(editText);
                    if (overlayView != null && parentView != null) {
                        parentView.addView(overlayView);
                    }
                } else {
                    dividerLine.setSelected(false);
                    editText.clearFocus();
                    KeyBoardUtil.hideKeyboard(editText);
                    // Removal mirrors the add on focus gain. parentView and overlayView exist only
                    // after onWindowFocusChanged has run with window focus.
                    if (overlayView != null && parentView != null) {
                        parentView.removeView(overlayView);
                    }
                }
            }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // The touch arrives in this view's own coordinates, so a copy is shifted by the view's
        // window position before isTouchOutside, which compares window positions. The copy is
        // recycled, and returning false leaves the touch unconsumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent windowEvent = MotionEvent.obtain(event);
                int[] location = {0, 0};
                v.getLocationInWindow(location);
                windowEvent.offsetLocation(location[0], location[1]);
                boolean outside = isTouchOutside(v, windowEvent, getContext());
                windowEvent.recycle();
                if(outside) {
                    editText.clearFocus();
                }
                return false;
            }
        });
    }

    public void addLeftView(View v) {
        // The side containers are null-checked, and adding a view also makes its container
        // visible.
        if (leftAddViewLayout == null)
            return;
        leftAddViewLayout.setVisibility(View.VISIBLE);
        leftAddViewLayout.addView(v);
    }

    public void addRightView(View v) {
        if (rightAddViewLayout == null)
            return;
        rightAddViewLayout.setVisibility(View.VISIBLE);
        rightAddViewLayout.addView(v);
    }

    public boolean validate() {
        // Empty text always fails. With formatType TYPE_NONE the text must also have exactly 11
        // characters once spaces are removed: "123 4567 8901" passes and "123 4567" fails.
        boolean success = !StringUtils.anyEmpty(getText());
        if (success && formatType != UNSET) {
            if (formatType == TYPE_NONE) {
                success = getText().replace(" ", "").length() == 11;
            }
        }
        // The field's selected state mirrors failure. A failure shows the error view and a success
        // hides it.
        editText.setSelected(!success);
        if (!success) {
            editText.setSelected(true);
            errorView.setVisibility(View.VISIBLE);
        }
        if (success && errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        return success;
    }

    /**
     * For callers that forward touches; the event must be in window coordinates to match
     * isTouchOutside.
     */
    public void handleOutsideTouch(MotionEvent event) {
        if(isTouchOutside(editText, event, getContext())) {
            editText.clearFocus();
        }
    }

    public String getText() {
        // Never returns null; a missing Editable becomes the empty string.
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * The hit box runs from the label's right edge to the right edge of v horizontally, and from
     * v's top to its bottom vertically, all in window coordinates; points on an edge count as
     * outside. Example: with the label ending at x 100 and v spanning 0–400 by 50–150, (250, 100)
     * is inside and (80, 100) is outside.
     */
    boolean isTouchOutside (View v, MotionEvent event, Context m) {
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        int y1 = y + v.getHeight();
        int x1 = x + v.getWidth();
        int[] labelLocation = {0, 0};
        labelView.getLocationInWindow(labelLocation);
        int labelWidth = labelLocation[0] + labelView.getWidth();
        return !(event.getX() > labelWidth) || !(event.getX() < x1) || !(event.getY() > y) || !(event.getY() < y1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The root view is refreshed on each window focus gain; the cast assumes the root is a
            // ViewGroup.
            parentView = (ViewGroup)getRootView();
            // The overlay is created once per instance, fills its parent and is transparent.
            if (overlayView == null) {
                overlayView = new View(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                overlayView.setBackgroundColor(getResources().getColor(R.color.epassport_color_transparent));
                overlayView.setLayoutParams(params);
                overlayView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches on the overlay that fall outside this form field hide the
                        // keyboard and clear focus. Returning false lets the touch continue to the
                        // views beneath.
                        if(isTouchOutside(CustomerFormEditText.this, event, getContext())) {
                            KeyBoardUtil.hideKeyboard(editText);
                            editText.clearFocus();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the error text without changing it; validate also changes this view's
     * visibility.
     */
    public void setErrorViewState(boolean isError) {
        if (isError) {
            errorView.setVisibility(VISIBLE);
        } else {
            errorView.setVisibility(GONE);
        }
    }

    public void setLineVisible(boolean isVisible) {
        if (isVisible) {
            dividerLine.setVisibility(VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
    }
}
