/*
 * A labelled form input built from an inflated layout: label, EditText, clear button, error
 * message, divider and optional left and right slots, all configured from XML attributes. Typing
 * drives the clear button, the bold typeface and error hiding. In phone style it also reformats
 * the text through StringUtils and moves the cursor, with isFormatting guarding re-entry. Focus
 * changes toggle the divider, the keyboard and a transparent full-window overlay. The overlay is
 * created once the window gains focus, and its touches outside the input clear focus. isValid
 * checks the text and shows or hides the error view.
 */
package com.meituan.epassport.base.widgets;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.KeyBoardUtil;
import com.meituan.epassport.base.utils.StringUtils;

public class EPassportFormEditText extends FrameLayout {
    /**
     * Values of ep_inputStyle: -1 applies no formatting or extra validation, and 0 turns on phone
     * formatting and the 11-character check in isValid.
     */
    private static final int INPUT_STYLE_NONE = -1;
    private static final int INPUT_STYLE_PHONE = 0;
    /**
     * Fraction of the width left of the vertical guideline for the label; the constructor only
     * touches the guideline when the attribute differs from this value.
     */
    private static final float DEFAULT_LABEL_WIDTH_PERCENT = 0.2388f;

    EditText editText;
    TextView labelTextView;
    View clearView;
    TextView errorMessageView;
    TextView dividerLine;
    FrameLayout rightAddViewLayout;
    FrameLayout leftAddViewLayout;
    Guideline verticalGuideline;
    /**
     * Root view of the window, set in onWindowFocusChanged; it stays null until the window first
     * gains focus, so no overlay is shown before then.
     */
    ViewGroup parentView;
    /**
     * Transparent full-size view added to parentView while the input has focus, so taps anywhere
     * in the window reach onOverlayTouch.
     */
    View overlayView;

    OnEditTextFocusChangeListener focusChangeListener;
    EditTextChange textChangeListener;
    StatisticsListener statisticsListener;
    String label;
    float labelWidthPercent = DEFAULT_LABEL_WIDTH_PERCENT;
    int inputStyle;
    /**
     * Set before the formatted text is written back with setText, and cleared by the nested
     * onTextChanged that this write triggers, so each edit is reformatted once instead of
     * recursing.
     */
    boolean isFormatting;
    /**
     * When false, the container is made focusable at construction; when true, this only happens
     * once the EditText first gains focus.
     */
    boolean editFocus;
    boolean isBold;

    public interface EditTextChange {
        void onAfterTextChanged(Editable editable);
    }

    public interface OnEditTextFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    public interface StatisticsListener {
        void onStatistics();
    }

    public EPassportFormEditText(Context context) {
        this(context, null);
    }

    public EPassportFormEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPassportFormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EPassportFormEditText);
        label = typedArray.getString(R.styleable.EPassportFormEditText_ep_edit_label);
        String label_error = typedArray.getString(R.styleable.EPassportFormEditText_ep_error);
        int inputType = typedArray.getInt(R.styleable.EPassportFormEditText_android_inputType, InputType.TYPE_CLASS_TEXT);
        String hint = typedArray.getString(R.styleable.EPassportFormEditText_android_hint);
        // -1 when unset; any value not above zero leaves the field without a length limit.
        int maxLength = typedArray.getInt(R.styleable.EPassportFormEditText_android_maxLength, -1);
        inputStyle = typedArray.getInt(R.styleable.EPassportFormEditText_ep_inputStyle, INPUT_STYLE_NONE);
        editFocus = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_editFocus, false);
        boolean lineVisible = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_lineVisible, true);
        isBold = typedArray.getBoolean(R.styleable.EPassportFormEditText_ep_isBold, false);
        boolean isSingleLine = typedArray.getBoolean(R.styleable.EPassportFormEditText_android_singleLine, false);
        labelWidthPercent = typedArray.getFloat(R.styleable.EPassportFormEditText_ep_labelWidthPercent, DEFAULT_LABEL_WIDTH_PERCENT);
        typedArray.recycle();

        // Attached directly to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.epassport_form_edit_text_layout, this, true);
        if (!editFocus) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        labelTextView = findViewById(R.id.label);
        editText = findViewById(R.id.input);
        clearView = findViewById(R.id.clear);
        errorMessageView = findViewById(R.id.error_message);
        dividerLine = findViewById(R.id.edit_divider_line);
        rightAddViewLayout = findViewById(R.id.right_add_view_layout);
        leftAddViewLayout = findViewById(R.id.left_add_view_layout);
        verticalGuideline = findViewById(R.id.edit_vertical_guide_line);
        if (lineVisible) {
            dividerLine.setVisibility(VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
        dividerLine.setSelected(false);
        labelTextView.setText(label);
        editText.setInputType(inputType);
        editText.setHint(hint);
        errorMessageView.setText(label_error);

        // Single-line mode scrolls horizontally; otherwise the field wraps to at most three lines
        // with a vertical scrollbar.
        if (isSingleLine) {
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

        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        } else {
            // An empty filter array also replaces any filters set earlier, so no length limit
            // applies.
            editText.setFilters(new InputFilter[]{});
        }

        editText.setTypeface(Typeface.DEFAULT);
        setupListeners();

        // Skipping the default keeps the guideline percent from the layout file when the attribute
        // is absent.
        if (labelWidthPercent != DEFAULT_LABEL_WIDTH_PERCENT) {
            setLabelWidthPercent(labelWidthPercent);
        }
    }

    private void setupListeners() {
        //初始化相关的监听器
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // In phone style the cursor is moved to the end after every change, including the
                // rewrite made by the formatter.
                if (inputStyle == INPUT_STYLE_PHONE && EPassportFormEditText.this.editText.getText() != null) {
                    EPassportFormEditText.this.editText.setSelection(EPassportFormEditText.this.editText.getText().length());
                }

                if (textChangeListener == null) {
                    return;
                }
                textChangeListener.onAfterTextChanged(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and, when isBold is set, returns to the
                // regular typeface; non-empty text switches to bold.
                if (TextUtils.isEmpty(s)) {
                    if (isBold) {
                        EPassportFormEditText.this.editText.setTypeface(Typeface.DEFAULT);
                    }
                    clearView.setVisibility(GONE);
                } else {
                    if (isBold) {
                        EPassportFormEditText.this.editText.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // The clear button and error hiding only react while the EditText is focused,
                    // so a programmatic setText on an unfocused field leaves them as they were.
                    if (editText.isFocused()) {
                        clearView.setVisibility(VISIBLE);
                    }

                    if (editText.isFocused() && errorMessageView.getVisibility() == VISIBLE) {
                        errorMessageView.setVisibility(GONE);
                    }

                    String text = null;
                    String normalInput = getText();
                    if (inputStyle == INPUT_STYLE_PHONE) {
                        text = StringUtils.formatPhoneNumber(normalInput);
                    }
                    // Outer call: mark formatting, write the formatted text, then place the
                    // cursor. The setText below re-enters this method with isFormatting true,
                    // which falls to the else branch and resets the flag.
                    if (inputStyle == INPUT_STYLE_PHONE && !isFormatting) {
                        isFormatting = true;
                        if (text == null) {
                            return;
                        }
                        editText.setText(text);
                        // pos is the end of the changed region in the unformatted text s. Example:
                        // with pos 4 inside both strings and text.charAt(3) a space, a deletion
                        // (before > 0) puts the cursor at 3, before the space, and an insertion
                        // puts it at 5, past it. When pos reaches the end of either string, the
                        // cursor goes to s.length() if the formatted text grew, otherwise to the
                        // end of the formatted text.
                        int pos = start + count;

                        if (pos < text.length() && pos < s.length()) {
                            if (before > 0 && pos - 1 >= 0 && text.charAt(pos - 1) == ' ') {
                                editText.setSelection(pos - 1);
                            } else {
                                if (pos - 1 >= 0 && text.charAt(pos - 1) == ' ') {
                                    editText.setSelection(pos + 1);
                                } else {
                                    editText.setSelection(pos);
                                }
                            }
                        } else if (text.length() > s.length()) {
                            editText.setSelection(s.length());
                        } else {
                            editText.setSelection(text.length());
                        }
                    } else {
                        // Reached by the nested call from the setText above, and by any change
                        // when not in phone style.
                        if (isFormatting) {
                            isFormatting = false;
                        }
                    }
                }
            }
        });

        editText.setOnFocusChangeListener((view, hasFocus) -> onEditFocusChanged(view, hasFocus));
        clearView.setOnClickListener(view -> clearText(view));
        setOnTouchListener((view, event) -> onRootTouch(view, event));
    }

    /**
     * Notifies the focus listener on every change, and the statistics listener only on gaining
     * focus.
     */
    private void onEditFocusChanged(View view, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(hasFocus);
        }
        if (hasFocus && statisticsListener != null) {
            statisticsListener.onStatistics();
        }

        // The clear button is visible only with focus and non-empty text.
        clearView.setVisibility(TextUtils.isEmpty(editText.getText()) || !hasFocus ? GONE : VISIBLE);

        if (hasFocus) {
            dividerLine.setSelected(true);
            if (errorMessageView.getVisibility() == VISIBLE) {
                errorMessageView.setVisibility(GONE);
            }
            // Deferred focusability for editFocus fields, matching what the constructor does for
            // the other fields.
            if (editFocus) {
                setFocusable(true);
                setFocusableInTouchMode(true);
            }

            editText.requestFocus();
            KeyBoardUtil.showKeyboard(editText);
            // Both stay null until onWindowFocusChanged runs, in which case no overlay is added or
            // removed.
            if (null != overlayView && null != parentView) {
                parentView.addView(overlayView);
            }
        } else {
            dividerLine.setSelected(false);
            editText.clearFocus();
            KeyBoardUtil.hideKeyboard(editText);
            if (null != overlayView && null != parentView) {
                parentView.removeView(overlayView);
            }
        }
    }

    /**
     * Touch listener on this container. It offsets a copy of the event by this view's window
     * location, because isTouchOutside compares against getLocationInWindow values. If the touch
     * falls outside the input area, it clears the EditText focus. It returns false so the event
     * keeps propagating.
     */
    private boolean onRootTouch(View view, MotionEvent event) {
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        // A copy is offset and then recycled, so the original event passed on to other handlers is
        // left unchanged.
        MotionEvent windowEvent = MotionEvent.obtain(event);
        windowEvent.offsetLocation(location[0], location[1]);
        boolean outside = isTouchOutside(view, windowEvent, getContext());
        windowEvent.recycle();
        if (outside) {
            editText.clearFocus();
        }
        return false;
    }

    /**
     * The overlay fills the window, so its coordinates are compared with this view's window bounds
     * directly; it hides the keyboard before clearing focus and returns false so the touch is not
     * consumed.
     */
    private boolean onOverlayTouch(View view, MotionEvent event) {
        if (isTouchOutside(this, event, getContext())) {
            KeyBoardUtil.hideKeyboard(editText);
            editText.clearFocus();
        }
        return false;
    }

    /**
     * A no-op if the layout has no left slot; otherwise it shows the slot and appends the view, so
     * repeated calls stack views in it.
     */
    public void addLeftView(View view) {
        if (leftAddViewLayout == null) {
            return;
        }
        leftAddViewLayout.setVisibility(VISIBLE);
        leftAddViewLayout.addView(view);
    }

    public void addRightView(View view) {
        if (rightAddViewLayout == null) {
            return;
        }
        rightAddViewLayout.setVisibility(VISIBLE);
        rightAddViewLayout.addView(view);
    }

    /**
     * Compares against the EditText's own bounds and the label's right edge; the caller must pass
     * window coordinates for the comparison to hold.
     */
    public void dispatchOutsideTouch(MotionEvent event) {
        if (isTouchOutside(editText, event, getContext())) {
            editText.clearFocus();
        }
    }

    private void clearText(View view) {
        editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }

    /**
     * Never returns null; an absent Editable yields an empty string.
     */
    public String getText() {
        if (editText.getText() == null) {
            return "";
        }
        return editText.getText().toString();
    }

    public String getTextLabel() {
        return label;
    }

    public boolean isNotEmpty() {
        return StringUtils.noneEmpty(getText());
    }

    /**
     * Returns false only when the point lies strictly between the label's right edge and the
     * view's right edge, and strictly between the view's top and bottom; the label area counts as
     * outside. Example: view at x 0..1000 and y 100..200 with the label ending at x 240: (500,
     * 150) is inside, while (100, 150) and (500, 200) are outside.
     */
    boolean isTouchOutside(View view, MotionEvent event, Context context) {
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);

        int layoutX = location[0];
        int layoutY = location[1];
        int layoutR = layoutY + view.getHeight();
        int layoutRX = layoutX + view.getWidth();
        int[] labelLocation = new int[]{0, 0};
        labelTextView.getLocationInWindow(labelLocation);
        int labelRX = labelLocation[0] + labelTextView.getWidth();

        //点击位于 label 右侧的输入区域内时，不视为外部点击
        if (event.getX() > labelRX && event.getX() < layoutRX) {
            if (event.getY() > layoutY && event.getY() < layoutR) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            // Refreshed each time the window gains focus, while the overlay itself is built only
            // once.
            parentView = (ViewGroup) getRootView();
            if (overlayView == null) {
                overlayView = new View(getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                overlayView.setBackgroundColor(getResources().getColor(R.color.epassport_color_transparent));
                overlayView.setLayoutParams(layoutParams);
                overlayView.setOnTouchListener((view, event) -> onOverlayTouch(view, event));
            }
        }
    }

    /**
     * Empty text is invalid. In phone style, the text must also have exactly 11 characters once
     * spaces are removed; for example, 123 4567 8901 passes. Failure selects the EditText and
     * shows the error view, and success hides the error view.
     */
    public boolean isValid(){
        boolean isValid = StringUtils.anyEmpty(getText()) ?
                false : true;
        if (isValid && INPUT_STYLE_NONE != inputStyle) {
            if (INPUT_STYLE_PHONE == inputStyle) {
                isValid = (getText().replace(" ", "").length() == 11);
            }
        }

        if (!isValid) {
            editText.setSelected(true);
            errorMessageView.setVisibility(VISIBLE);
        }
        //已经通过校验，清除错误提示
        if (isValid && errorMessageView.getVisibility() == VISIBLE) {
            errorMessageView.setVisibility(GONE);
        }
        return isValid;
    }

    public void setContentViewHint(String hint) {
        editText.setHint(hint);
    }

    public void setErrorMsg(String msg) {
        errorMessageView.setText(msg);
    }

    public void setLabelViewText(String str) {
        labelTextView.setText(str);
    }

    public void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    /**
     * Forwarded to the inner EditText rather than kept on the container, so key events from the
     * field reach the listener.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        editText.setOnKeyListener(listener);
    }

    public void setStatisticsListener(StatisticsListener listener) {
        this.statisticsListener = listener;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setTextChangeListener(EditTextChange listener) {
        this.textChangeListener = listener;
    }

    /**
     * Writes the percent into the guideline's ConstraintLayout params and sets them back, which
     * requests a new layout.
     */
    private void updateLabelWidth() {
        if (verticalGuideline != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) verticalGuideline.getLayoutParams();
            layoutParams.guidePercent = labelWidthPercent;
            verticalGuideline.setLayoutParams(layoutParams);
        }
    }

    public void setLabelWidthPercent(float percent) {
        // Values outside (0, 1] are ignored and the current width is kept.
        if (percent > 0 && percent <= 1) {
            labelWidthPercent = percent;
            updateLabelWidth();
        }
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            dividerLine.setVisibility(VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
    }

    /**
     * Shows the error view with its current text; typing, gaining focus or a passing isValid hides
     * it again.
     */
    public void showError() {
        errorMessageView.setVisibility(VISIBLE);
    }

}
