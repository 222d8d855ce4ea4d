// Stand-in for the React Native text input component: the native view behind <TextInput>.
package com.facebook.react.views.textinput;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class ReactEditText extends EditText {

    private boolean mBlurOnSubmit = true;
    private String mReturnKeyType;
    private boolean mDisableRequestFocusFromNative;
    private boolean mRequestFocusOptEnable;
    private int mNativeEventCount;

    public ReactEditText(Context context) {
        super(context);
    }

    /** The count of text changes told to JS so far, counting this one. */
    public int incrementAndGetEventCounter() {
        return ++mNativeEventCount;
    }

    public void setBlurOnSubmit(Boolean blurOnSubmit) {
        mBlurOnSubmit = blurOnSubmit == null ? true : blurOnSubmit;
    }

    public boolean getBlurOnSubmit() {
        return mBlurOnSubmit;
    }

    public String getReturnKeyType() {
        return mReturnKeyType;
    }

    public void setReturnKeyType(String returnKeyType) {
        mReturnKeyType = returnKeyType;
        int imeAction = EditorInfo.IME_ACTION_DONE;
        if (returnKeyType != null) {
            switch (returnKeyType) {
                case "go":
                    imeAction = EditorInfo.IME_ACTION_GO;
                    break;
                case "next":
                    imeAction = EditorInfo.IME_ACTION_NEXT;
                    break;
                case "none":
                    imeAction = EditorInfo.IME_ACTION_NONE;
                    break;
                case "previous":
                    imeAction = EditorInfo.IME_ACTION_PREVIOUS;
                    break;
                case "search":
                    imeAction = EditorInfo.IME_ACTION_SEARCH;
                    break;
                case "send":
                    imeAction = EditorInfo.IME_ACTION_SEND;
                    break;
                default:
                    imeAction = EditorInfo.IME_ACTION_DONE;
                    break;
            }
        }
        setImeOptions(imeAction);
    }

    /** Whether the input takes more than one line. */
    public boolean isMultiline() {
        return (getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
    }

    /** When set, a focus request on a view that already has focus is answered without asking again. */
    public void setRequestFocusOptEnable(boolean enable) {
        mRequestFocusOptEnable = enable;
    }

    /** Focusable in touch mode as the page's JS asks. */
    public void setFocusableInTouchModeFromJS(boolean focusable) {
        setFocusableInTouchMode(focusable);
    }

    /** When set, focus requests made by native code (not by the user touching it) are refused. */
    public void setDisableRequestFocusFromNative(boolean disable) {
        mDisableRequestFocusFromNative = disable;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (mDisableRequestFocusFromNative && !isInTouchMode()) {
            return isFocused();
        }
        if (mRequestFocusOptEnable && isFocused()) {
            return true;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
