/*
 * Builds a horizontal login input row: an optional country-code label with a divider, an EditText
 * that fills the remaining width, and eye and clear icons, with a bottom line drawn in onDraw.
 * initAttrs reads the XML attributes into fields first, then each child is created and configured
 * from those fields, and addViews attaches them last. Focus changes on the EditText are forwarded
 * to every listener in focusListeners, and the first one, registered during setup, recolors the
 * bottom line and shows or hides the icons. Public methods let callers read and set the text and
 * country code, enable or disable input, and open the keyboard.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签和底部边界线的EditText
 */
public class LoginEditText extends LinearLayout {

    /**
     * Values of the input type and IME attributes; initEditText maps each to an InputType or
     * EditorInfo action, and any other value falls back to plain text or Next.
     */
    private static final int INPUT_TYPE_EMAIL = 0;
    public static final int INPUT_TYPE_PHONE = 1;
    public static final int INPUT_TYPE_PASSWORD = 2;
    public static final int IME_OPTIONS_NEXT = 0;
    public static final int IME_OPTIONS_DONE = 1;

    private Paint linePaint;
    private String countryCode; //国家区号，传字符串的整数就可以
    private EditText editText;
    private String hint;
    private ImageView eyeIcon;
    private boolean showEye;
    private TextView countryCodeView;
    private ImageView clearIcon;
    private boolean showQuickClear;

    /**
     * Set once the input method reports that showSoftInput succeeded and never reset, so
     * showKeyboardOnLayout opens the keyboard at most once per instance.
     */
    private boolean softInputShown = false;

    private int inputType; //输入类型：0：邮箱，1：电话，2：密码，其他：普通文本

    private int imeOptions; //输入法动作：0：下一步，1：完成，其他：下一步
    private int maxLength; //最大输入长度，默认不限制0
    private boolean focusable; //是否可获取焦点，默认：false
    private boolean focusChanged; //焦点是否发生改变
    /**
     * Called in insertion order from the EditText's own focus listener; the first entry is the
     * internal one added in initAttrs.
     */
    private List<OnFocusChangeListener> focusListeners = new ArrayList<>();

    private OnCountryCodeClickListener countryCodeClickListener;
    private String initialText;

    /**
     * Delegates to the two-argument constructor, so attribute setup and paint creation also run
     * for instances created in code.
     */
    public LoginEditText(Context context) {
        this(context, null);
    }


    /**
     * Reads the styled attributes into fields before building children, because initCountryCode,
     * initEditText and addViews all read those fields; the order of the init calls below matters.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        // A LinearLayout skips onDraw by default; clearing this flag makes the bottom line get
        // drawn.
        setWillNotDraw(false);

        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginEditText);

        showEye = a.getBoolean(R.styleable.LoginEditText_login_edit_have_eye, false);
        showQuickClear = a.getBoolean(R.styleable.LoginEditText_login_edit_have_quick_clear, false);

        showEye = a.getBoolean(R.styleable.LoginEditText_login_edit_have_eye, false);
        showQuickClear = a.getBoolean(R.styleable.LoginEditText_login_edit_have_quick_clear, false);

        initialText = a.getString(R.styleable.LoginEditText_login_edit_text);
        hint = a.getString(R.styleable.LoginEditText_login_edit_hint);

        countryCode = a.getString(R.styleable.LoginEditText_login_country_code);

        imeOptions = a.getInt(R.styleable.LoginEditText_login_edit_imeOptions, IME_OPTIONS_NEXT);
        inputType = a.getInt(R.styleable.LoginEditText_login_edit_input_type, INPUT_TYPE_EMAIL);

        focusable = a.getBoolean(R.styleable.LoginEditText_login_edit_focusable, false);
        maxLength = a.getInt(R.styleable.LoginEditText_login_edit_length, 0);

        a.recycle();

        initCountryCode(context);

        initEditText(context);


        initEyeIcon(context);

        initQuickClear(context);

        // SpaceFilter is always installed, and a LengthFilter is added only when maxLength is
        // positive: 11 yields both filters, while 0 yields only SpaceFilter. setFilters sets the
        // complete filter list for the field.
        final InputFilter[] filter = maxLength > 0
                ? new InputFilter[]{new SpaceFilter(), new InputFilter.LengthFilter(maxLength)}
                : new InputFilter[]{new SpaceFilter()};

        editText.setFilters(filter);

        // Internal focus reaction: an accent-colored line and the configured icons while focused,
        // and a grey line with hidden icons otherwise; invalidate redraws the line in the new
        // color.
        addFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    linePaint.setColor(getResources().getColor(R.color.dx_sso_colorAccent));
                    eyeIcon.setVisibility(showEye ? VISIBLE : GONE);
                    clearIcon.setVisibility(showQuickClear ? VISIBLE : GONE);

                    invalidate();
                } else {
                    eyeIcon.setVisibility(GONE);
                    clearIcon.setVisibility(GONE);
                    linePaint.setColor(getResources().getColor(R.color.line_color));
                    invalidate();
                }

            }
        });

        // This is the only listener set on the EditText itself; it fans each event out so that
        // several parties can observe focus.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusListeners != null) {
                    for (OnFocusChangeListener listener : focusListeners) {
                        listener.onFocusChange(v, hasFocus);
                    }
                }
            }
        });

        // For password fields, returning false from onCreateActionMode stops the text-selection
        // action mode (the copy, cut and paste menu) from starting.
        if (inputType == INPUT_TYPE_PASSWORD) {
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }

        addViews(context);
    }

    /**
     * Creates the clear icon hidden; only the focus listener shows it, and only while
     * showQuickClear is true.
     */
    private void initQuickClear(Context context) {
        clearIcon = new ImageView(context);
        setGravity(Gravity.CENTER_VERTICAL);
        clearIcon.setImageResource(R.drawable.ic_input_quick_clear);
        clearIcon.setVisibility(View.GONE);

        int padding = (int) Utils.dpToPxFromContext(context, 8);
        clearIcon.setPadding(padding, padding, padding, padding);

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field, then asks Utils to show the keyboard again for the EditText.
                editText.setText("");
                Utils.showSoftInput2(context, editText, 0);
            }
        });
    }

    /**
     * Builds the tappable label showing '+' followed by countryCode; addViews attaches it only if
     * countryCode is non-empty at construction.
     */
    private void initCountryCode(Context context) {
        countryCodeView = new TextView(context);
        int padding = (int) Utils.dpToPxFromContext(context, 13);
        countryCodeView.setPadding(padding, 0, padding, 0);
        countryCodeView.setGravity(Gravity.CENTER_VERTICAL);
        countryCodeView.setText("+" + countryCode);
        countryCodeView.setTextColor(getResources().getColor(R.color.color_666666));
        countryCodeView.setTextSize(20);

        // The arrow needs explicit bounds before setCompoundDrawables can draw it, so it is sized
        // to its minimum width and height.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_country_code_arrow);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            countryCodeView.setCompoundDrawables(null, null, drawable, null);
            countryCodeView.setCompoundDrawablePadding((int) Utils.dpToPxFromContext(context, 2));
        }
        countryCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOnCountryCodeClickListener supplies a listener.
                if (countryCodeClickListener != null) {
                    countryCodeClickListener.onCountryCodeClick();
                }
            }
        });
    }

    /**
     * The eye icon starts hidden and shows the closed-eye image, matching a masked password field.
     */
    private void initEyeIcon(Context context) {
        eyeIcon = new ImageView(context);
        setGravity(Gravity.CENTER_VERTICAL);
        eyeIcon.setImageResource(R.drawable.ic_eye_close);

        int padding = (int) Utils.dpToPxFromContext(context, 8);
        eyeIcon.setPadding(padding, padding, padding, padding);

        eyeIcon.setVisibility(View.GONE);

        eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by comparing the exact type with text-password: any other type,
                // including email or phone, switches to masked text with a closed eye, and masked
                // text switches to plain text with an open eye.
                int inputTye = editText.getInputType();
                if (inputTye != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeIcon.setImageResource(R.drawable.ic_eye_close);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyeIcon.setImageResource(R.drawable.ic_eye_open);
                }
                editText.setSelection(editText.getText().length());//光标移到末尾

            }
        });
    }


    /**
     * Called from the constructor after initAttrs; the focus listener and onDraw both use
     * linePaint, so both rely on it existing before the first focus change or draw.
     */
    private void initLinePaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.line_color));
        linePaint.setStyle(Paint.Style.STROKE);

    }


    /**
     * Configures the EditText from fields set by initAttrs, so it must run after the attributes
     * are read; initialText is applied only when it is non-empty.
     */
    private void initEditText(Context context) {
        editText = new EditText(context);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint(hint);

        if (!TextUtils.isEmpty(initialText)){
            editText.setText(initialText);
        }

        editText.setHintTextColor(Color.parseColor("#3D000000"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editText.setMaxLines(1);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setBackground(null);

        // Maps the inputType attribute: 0 gives email, 1 phone, 2 masked password, and anything
        // else plain text.
        if (inputType == INPUT_TYPE_EMAIL) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (inputType == INPUT_TYPE_PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (inputType == INPUT_TYPE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //密码类型
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Focusability comes from the attribute, which defaults to false, so a field without it
        // cannot take focus or keyboard input.
        editText.setFocusable(focusable);

        // The IME action is Done only for the value 1; 0 and any other value give Next.
        if (imeOptions == IME_OPTIONS_NEXT) {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (imeOptions == IME_OPTIONS_DONE) {
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }


        if (maxLength > 0) {
            InputFilter[] filter = {new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filter);
        }

    }


    /**
     * Children are added left to right: the country code and divider (if a code is set), the
     * EditText with weight 1 taking the leftover width, then the eye and clear icons.
     */
    private void addViews(Context context) {
        if (!TextUtils.isEmpty(countryCode)) {
            LayoutParams pa1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(countryCodeView, pa1);

            View pre = new View(context);
            pre.setBackgroundColor(getResources().getColor(R.color.line_color));
            // The divider is 0.5dp wide and full height less 10dp top and bottom margins, with 8dp
            // of space before the EditText.
            MarginLayoutParams pa5 = new MarginLayoutParams((int) Utils.dpToPxFromContext(context, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            pa5.rightMargin = (int) Utils.dpToPxFromContext(context, 8);
            pa5.topMargin = (int) Utils.dpToPxFromContext(context, 10);
            pa5.bottomMargin = (int) Utils.dpToPxFromContext(context, 10);
            addView(pre, pa5);

        }

        LayoutParams pa2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pa2.weight = 1;
        addView(editText, pa2);

        LayoutParams pa3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(eyeIcon, pa3);

        LayoutParams pa4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(clearIcon, pa4);
    }


    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initLinePaint();

    }

    /**
     * Returns the current text as a String, or null only if the EditText has not been created.
     */
    public String getText() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    /**
     * Draws the bottom border from the left edge half a dp above the bottom to the bottom-right
     * corner, in the color last set by the focus listener; the children are drawn afterwards in
     * dispatchDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float stopY = getMeasuredHeight();
        float stopX = getMeasuredWidth();
        canvas.drawLine(0, getMeasuredHeight() - Utils.dpToPxFromContext(getContext(), 0.5f), stopX, stopY, linePaint);
        super.onDraw(canvas);

    }


    /**
     * Rejects an insertion whose source is exactly one space by returning an empty replacement;
     * returning null accepts the change as typed. So a typed single space is dropped, while
     * pasting "a b" is kept whole.
     */
    class SpaceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (" ".equals(source)) {
                return "";
            } else {
                return null;
            }
        }
    }


    /**
     * Disabling clears focus, which also runs the focus listeners, and hides both icons;
     * showQuickClear is set to false and nothing sets it back, so the clear icon stays hidden
     * after input is re-enabled.
     */
    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        if (!enabled) {
            editText.clearFocus();
            showQuickClear = false;
            eyeIcon.setVisibility(GONE);
            clearIcon.setVisibility(View.GONE);
        }
        invalidate();
    }


    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Only updates the label text; whether the label is shown at all was decided by addViews at
     * construction.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        countryCodeView.setText("+" + countryCode);
    }

    public EditText getEditText() {
        return editText;
    }


    /**
     * Appends to focusListeners; added listeners run after the internal one, in the order they
     * were added, and there is no way to remove them.
     */
    public void addFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusListeners.add(onFocusChangeListener);
    }

    /**
     * Attaches directly to the inner EditText, so watchers also see changes made by setText and by
     * the clear icon.
     */
    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Stores the text as initialText as well as showing it in the field.
     */
    public void setText(String text) {
        initialText = text;
        if (editText != null) {
            editText.setText(text);
            editText.setSelection(editText.getText().length()); // 光标移到末尾
        }
    }

    /**
     * Focus is requested at once, but the keyboard is requested on each global layout until
     * showSoftInput returns true; after that the listener stays registered and does nothing.
     */
    public void showKeyboardOnLayout() {
        editText.requestFocus(); // 拿到焦点，并尝试拉起键盘
        ViewTreeObserver viewTreeObserver = editText.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!softInputShown) {
                    softInputShown = showSoftInput4(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Returns whether the InputMethodManager accepted the show request; this result sets
     * softInputShown.
     */
    private boolean showSoftInput4(EditText v, int flag) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(v, flag);
    }


    public void setOnFocusChange(boolean focusChanged) {
        this.focusChanged = focusChanged;
    }


    /**
     * Callback fired when the country-code label is tapped.
     */
    public interface OnCountryCodeClickListener {
        void onCountryCodeClick();
    }

    public void setOnCountryCodeClickListener(OnCountryCodeClickListener listener) {
        countryCodeClickListener = listener;
    }

}
