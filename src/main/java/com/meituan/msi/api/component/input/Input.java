package com.meituan.msi.api.component.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.component.IMsiComponent;

/**
 * The input box a page shows as MSIInput (the ServiceLoader table's IMsiComponent of that name):
 * the table makes one for each view, and it is that view. Its first createView binds it to the
 * view's dispatcher and applies the page's props (InputParam); the portal's updateView hands it the
 * changed props the same way. Text the user types goes out as onInput, the keyboard's action key
 * as onConfirm.
 */
public class Input extends MSIBaseInput implements IMsiComponent<JsonObject> {
    private static final Gson GSON = new Gson();

    private boolean password;

    public Input() {
        this(ApiPortalGlobalEnv.getContext());
    }

    public Input(Context context) {
        super(context);
        type = "text";
        setInputType(inputType());
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return handleEditorAction(actionId, event);
            }
        };
    }

    /**
     * An input observes its page's keyboard height whenever the page gives it a keyboard.
     */
    public static boolean isKeyboardObserverEnabled() {
        return true;
    }

    @Override
    public boolean canHandle(String componentPackageName, String viewId, JsonObject params) {
        return "MSIInput".equals(componentPackageName);
    }

    @Override
    public View createView(String componentPackageName, String viewId, JsonObject params, MsiContext context) {
        if (!isInitialized) {
            setReferrer(context);
            // the portal's containers give no page context, so no page id is needed to find the keyboard
            bind(viewId, null, context.getDispatcher(), context.getPageContext(), context.getActivityContext());
            setOnEditorActionListener(editorActionListener);
            isInitialized = true;
        }
        applyProps(GSON.fromJson(params, InputParam.class));
        return this;
    }

    private void applyProps(InputParam param) {
        if (param == null) {
            return;
        }
        // the page's own value is no input of the user's
        notifyInput = false;
        if (param.type != null) {
            type = param.type;
        }
        if (param.password != null) {
            password = param.password;
        }
        if (param.type != null || param.password != null) {
            setInputType(inputType());
        }
        if (param.placeholder != null) {
            setHint(param.placeholder);
        }
        if (param.maxLength != null) {
            setFilters(param.maxLength < 0 ? new InputFilter[0]
                    : new InputFilter[]{new InputFilter.LengthFilter(param.maxLength)});
        }
        if (param.disabled != null) {
            readOnly = param.disabled;
            setEnabled(!readOnly);
        }
        if (param.confirmType != null) {
            setImeOptions(getImeActionId(param.confirmType));
        }
        if (param.confirmHold != null) {
            keepKeyboardOpen = param.confirmHold;
        }
        if (param.value != null && !TextUtils.equals(param.value, getValue())) {
            setText(param.value);
            lastValue = param.value;
        }
        if (param.cursor != null) {
            pendingCursor = param.cursor;
            applyPendingCursor();
        }
        if (param.selectionStart != null && param.selectionEnd != null) {
            selectionStart = param.selectionStart;
            selectionEnd = param.selectionEnd;
            applyPendingSelection();
        }
        notifyInput = true;
    }

    private int inputType() {
        if ("number".equals(type) || "digit".equals(type)) {
            int inputType = InputType.TYPE_CLASS_NUMBER;
            if ("digit".equals(type)) {
                inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            return password ? inputType | InputType.TYPE_NUMBER_VARIATION_PASSWORD : inputType;
        }
        return password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT;
    }

    @Override
    public void setSelectionRange(int start, int end) {
        if (isValidRange(start, end)) {
            setSelection(start, end);
            return;
        }
        selectionStart = start;
        selectionEnd = end;
        applyPendingSelection();
    }

    @Override
    public int getInputHeight() {
        return getHeight();
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return "Input";
    }

    /**
     * Only what the user types while the input has focus goes out as onInput.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        inputEnabled = hasFocus;
        if (hasFocus && !readOnly) {
            InputMethodUtil.showSoftInputForView(this, getActivityOrApplication());
        }
        if (focusListener != null) {
            focusListener.onFocusChange(hasFocus ? InputFocusListener.STATE_FOCUSED : InputFocusListener.STATE_BLURRED, hasFocus, this);
        }
    }

    @Override
    public void onHeightChanged(int height) {
        keyboardHeight = height;
        keyboardShown = height > 0;
    }
}
