/*
 * Abstract EditText base for the page's input widgets that reports edits, confirm actions and
 * keyboard height to the page through an IMsiDispatcher. bind() comes first: it stores the ids,
 * dispatcher and contexts, looks up the page keyboard, and installs this object as focus listener
 * and text watcher. Attach and detach then reinstall or remove the watcher, the editor action
 * listener and, under Input.isKeyboardObserverEnabled(), the keyboard height observer. The wrapped
 * InputConnection and onKeyDown record the last typed character, which afterTextChanged sends as
 * "onInput", while IME actions call confirm(), which sends "onConfirm". Cursor and selection
 * requests are buffered, clamped to the text length and then applied.
 */
package com.meituan.msi.api.component.input;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IPageContext;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.page.IKeyBoard;
import com.meituan.msi.page.IKeyBoardHeightChangeObserver;
import com.meituan.msi.page.IPage;
import com.meituan.msi.util.MsiBugFixConfig;
import com.meituan.msi.util.MsiGrayscaleConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MSIBaseInput extends MSIEdiText implements InputComponent, View.OnFocusChangeListener, TextWatcher, IKeyBoardHeightChangeObserver {

    /**
     * One Handler on the main looper, shared by every instance and subclass, for posting work onto
     * the UI thread.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest wrapper returned by onCreateInputConnection; each new IME connection replaces it.
     */
    InputConnectionWrapper inputConnectionWrapper;
    /**
     * Second gate for onInput: dispatchInputEvent returns at once while this is false, even when
     * notifyInput is true.
     */
    protected boolean inputEnabled = false;
    /**
     * Requested selection waiting for applyPendingSelection; null means no request, and both are
     * reset to null once applied, even if setSelection threw.
     */
    protected Integer selectionStart;
    protected Integer selectionEnd;
    /**
     * Last character the user produced: 8 for delete, 10 for enter, otherwise the final char of
     * committed or composing text; 0 until the first key. Sent as keyCode in onInput.
     */
    protected char lastKeyCode = 0;
    protected int composeCount = 0;
    protected boolean isComposing;

    /**
     * First gate for onInput: afterTextChanged stops every text change here while this is false.
     */
    protected boolean notifyInput = false;
    /**
     * Page keyboard set by bind() or rebindKeyboard(); it stays null when no page is found, and
     * registerKeyboardProvider then only logs a failure. calcKeyboardOffset expects it to be set.
     */
    public IKeyBoard keyBoard;
    protected int keyboardHeight;
    // 待应用的光标位置
    protected Integer pendingCursor;

    protected String type;
    /**
     * Compared with the current text in dispatchInputEvent; when they are equal and skipDuplicate
     * is true, the event is dropped.
     */
    public String lastValue;
    public boolean isInitialized;

    protected int inputHeight;
    public IPageContext pageContext;
    public IMsiDispatcher msiDispatcher;
    public IActivityContext activityContext;
    /**
     * Holds the page id passed to bind(), not the view id; rebindKeyboard parses it as an integer
     * to find the page again.
     */
    public String viewId;
    /**
     * The component's own view id, reported as viewId in every event and by getViewId(); empty
     * until bind().
     */
    public String viewIdValue = "";
    /**
     * Request referrer saved by setReferrer; it stays null when the request carried none.
     */
    protected String referrer;

    protected boolean readOnly;
    protected boolean focusable;

    protected boolean keyboardShown;

    protected boolean skipDuplicate;
    /**
     * Cleared on detach, so a listener set earlier has to be set again after the view is
     * reattached.
     */
    protected InputFocusListener focusListener;
    /**
     * Reinstalled on every attach and removed on every detach, so a listener stored here survives
     * detach and attach cycles.
     */
    protected TextView.OnEditorActionListener editorActionListener;

    public MSIBaseInput(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // Restores what onDetachedFromWindow removed; the keyboard observer is registered only
        // when the Input switch is on and keyBoard is set.
        super.onAttachedToWindow();
        setOnEditorActionListener(this.editorActionListener);
        reattachTextWatcher();
        if (Input.isKeyboardObserverEnabled()) {
            registerKeyboardProvider();
        }
    }


    private void reattachTextWatcher() {
        // Removing before adding keeps exactly one copy of this watcher across repeated bind() and
        // attach calls; TextView keeps duplicates, so adding twice would fire afterTextChanged
        // twice per edit.
        removeTextChangedListener(this);
        addTextChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the focus listener, editor action listener and text watcher, and unregisters the
        // keyboard observer under the same switch used on attach, so registration and removal stay
        // paired.
        focusListener = null;
        setOnEditorActionListener(null);
        removeTextChangedListener(this);
        if (Input.isKeyboardObserverEnabled()) {
            unregisterKeyboardProvider();
        }
        super.onDetachedFromWindow();
    }


    protected void moveCursorToEnd() {
        // Only behind this grayscale switch; when on, the caret goes after the last character,
        // e.g. text "abc" gives position 3.
        if (MsiGrayscaleConfig.isEnabled("1220400_84371306_fixTextareaCursor")) {
            final Editable editable = getText();
            if (editable != null) {
                setSelection(editable.length());
            }
        }
    }


    protected boolean handleEditorAction(int actionId, KeyEvent keyEvent) {
        // go, search, send, next and done count as confirm actions; any other action id returns
        // false so default handling applies. Otherwise the result is keepKeyboardOpen, so the
        // action is reported consumed only when the keyboard should stay open.
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE) {
            // Requires Android 14 (UPSIDE_DOWN_CAKE) or later and the fixEnterKeyConfirm switch; a
            // null keyEvent always confirms, and the source is compared as a plain int, not as a
            // bit mask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && MsiBugFixConfig.getConfig().fixEnterKeyConfirm
                    && keyEvent != null
                    && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && keyEvent.getSource() < InputDevice.SOURCE_KEYBOARD) {
                // ENTER from a source below SOURCE_KEYBOARD does not confirm
                return keepKeyboardOpen;
            }
            confirm();
            return keepKeyboardOpen;
        }
        return false;
    }

    /**
     * When false, confirm() hides the keyboard after sending onConfirm; handleEditorAction also
     * returns this value.
     */
    protected boolean keepKeyboardOpen = false;

    public void bind(final String viewId, final String pageId, final IMsiDispatcher iMsiDispatcher, final IPageContext iPageContext, final IActivityContext activityContext) {
        // Note the swap: the viewId parameter goes to viewIdValue and pageId goes to the field
        // viewId.
        this.viewIdValue = viewId;
        this.viewId = pageId;
        this.msiDispatcher = iMsiDispatcher;
        this.pageContext = iPageContext;
        this.activityContext = activityContext;
        // With a page context present, pageId must be a decimal integer string, or Integer.valueOf
        // throws NumberFormatException; if no page is found, keyBoard keeps its previous value.
        final IPage iPage = iPageContext == null ? null : iPageContext.getPage(Integer.valueOf(pageId));
        if (iPage != null) {
            this.keyBoard = iPage.getKeyBoard();
        }
        // onFocusChange is not defined here, so every concrete subclass has to supply it.
        this.setOnFocusChangeListener(this);
        reattachTextWatcher();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean isKeyboardVisible() {
        return keyboardShown;
    }


    @Override
    public abstract void setSelectionRange(final int start, final int end);

    @Override
    public boolean getConfirm() {
        return false;
    }

    @Override
    public int getCursor() {
        // Cursor means selection start, so when a range is selected its end is not reported.
        return getSelectionStart();
    }

    @Override
    public abstract int getInputHeight();

    @Override
    public char getLastKeyCode() {
        return this.lastKeyCode;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getValue() {
        return getText().toString();
    }

    @Override
    public boolean hasFocus() {
        return super.hasFocus();
    }

    @Override
    public String getViewId() {
        return viewIdValue;
    }

    @Override
    public void setCursor(int cur) {
        // Forwards as setSelectionRange(cur, 0); what an end of 0 means is up to the subclass.
        this.setSelectionRange(cur, 0);
    }

    @Override
    public void reset() {

    }


    /**
     * records delete and enter as the last key code
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete is recorded before super runs, whether or not the key is handled; enter is
        // recorded only when super reports it handled.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            this.lastKeyCode = (char) 8;
        }
        boolean result = super.onKeyDown(keyCode, event);
        if (result && keyCode == KeyEvent.KEYCODE_ENTER) {
            lastKeyCode = (char) 10;
        }
        return result;
    }


    /**
     * 包装输入连接以记录最后输入的字符
     */
    @Override
    public final InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // Declared final, so every subclass gets this wrapper; a null connection from the view is
        // returned unchanged.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (null == inputConnection) {
            return null;
        } else {
            // false fixes the wrapped target. Each override only records lastKeyCode and then
            // delegates unchanged; for example, commitText("ab") sets 'b', while empty text leaves
            // the previous value.
            InputConnectionWrapper inputConnectionWrapper = new InputConnectionWrapper(inputConnection, false) {
                @Override
                public boolean commitText(CharSequence text, int newCursorPosition) {
                    if (!TextUtils.isEmpty(text)) {
                        MSIBaseInput.this.lastKeyCode = text.charAt(text.length() - 1);
                    }
                    return super.commitText(text, newCursorPosition);
                }

                @Override
                public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                    // Every surrounding-text deletion counts as a backspace, whatever the lengths.
                    MSIBaseInput.this.lastKeyCode = (char) 8;
                    return super.deleteSurroundingText(beforeLength, afterLength);
                }

                @Override
                public boolean setComposingText(CharSequence text, int newCursorPosition) {
                    if (!TextUtils.isEmpty(text)) {
                        MSIBaseInput.this.lastKeyCode = text.charAt(text.length() - 1);
                    }
                    return super.setComposingText(text, newCursorPosition);
                }
            };
            // Asks the IME not to switch to full-screen extract mode, such as in landscape, so the
            // page stays visible behind the keyboard.
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            this.inputConnectionWrapper = inputConnectionWrapper;
            return inputConnectionWrapper;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Both notifyInput here and inputEnabled in dispatchInputEvent must be true for any
        // onInput to be sent.
        if (!this.notifyInput) {
            return;
        }
        dispatchInputEvent();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void confirm() {
        // A JSONException only prints its trace, and the partly filled object is still sent; when
        // keepKeyboardOpen is false, bind() must have supplied a non-null activityContext.
        JSONObject result = new JSONObject();
        try {
            result.put("value", this.getValue());
            result.put("cursor", this.getCursor());
            result.put("viewId", viewIdValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (msiDispatcher != null) {
            msiDispatcher.sendSimpleEvent("onConfirm", result);
        }
        if (!keepKeyboardOpen) {
            InputMethodUtil.hideSoftInputFromView(this, activityContext.getActivity());
        }
    }

    protected void dispatchInputEvent() {

        if (!inputEnabled) {
            return;
        }
        // Drops the event only when skipDuplicate is set and the text equals lastValue, e.g.
        // lastValue "ab" with text "ab"; unlike confirm, a JSONException here skips the send.
        if (TextUtils.equals(getValue(), lastValue) && skipDuplicate) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("value", this.getValue());
            result.put("cursor", this.getCursor());
            result.put("keyCode", this.getLastKeyCode());
            result.put("viewId", viewIdValue);

            if (msiDispatcher != null) {
                msiDispatcher.sendSimpleEvent("onInput", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    @Override
    public void setFocusListener(InputFocusListener listener) {
        this.focusListener = listener;
    }

    @Override
    public void setValue(final String text) {
        // setText fires afterTextChanged, so a programmatic value also produces onInput when both
        // gates are open.
        setText(text);
    }


    protected boolean useAsyncCallbackTimeout = false;

    protected int lastCursor = -1;

    protected int cursorAnchor = -1;

    protected int lastSelectionStart = -1;

    protected int lastSelectionEnd = -1;

    protected float lastTouchX = 0.0F;

    protected float lastTouchY = 0.0F;

    /**
     * 应用缓存的光标位置
     */
    protected void applyPendingCursor() {
        // Does nothing when the switch is off, nothing is pending (null or -1) or the text is
        // empty; in the empty case the request is kept for a later call. Otherwise it clamps,
        // selects and clears the request even if setSelection threw, e.g. length 5 with
        // pendingCursor 9 or -3 gives caret 5.
        if (!isSetCursorEnabled()) {
            return;
        }
        if (pendingCursor == null || pendingCursor == -1) {
            return;
        }
        final int max = getCurTextLength();
        if (max == 0) return;
        clampPendingCursor(max);
        try {
            this.setSelection(pendingCursor);
        } catch (Exception e) {
            ApiLog.log("TextArea setCursor error " + e.getMessage());
        }
        pendingCursor = null;
    }

    protected void applyPendingSelection() {
        if (!isSetSelectionEnabled()) {
            return;
        }
        // A single null, or both values at -1, means nothing is requested; empty text keeps the
        // request for later, as in applyPendingCursor.
        if (selectionStart == null || selectionEnd == null) {
            return;
        }
        // 不会设置选择文本，因此两者都是-1的情况下直接返回，防止发生不必要的异常
        if (selectionStart == -1 && selectionEnd == -1) {
            return;
        }
        int max = getCurTextLength();
        if (max == 0) return;
        clampSelection(max);
        try {
            setSelection(selectionStart, selectionEnd);
        } catch (Exception e) {
            ApiLog.log("TextArea setSelection error " + e.getMessage());
        }
        selectionStart = null;
        selectionEnd = null;
    }


    protected void clampPendingCursor(final int max) {
        if (pendingCursor == null) {
            return;
        }
        // Any value that is negative or past max becomes max, so with max 4, -2 and 7 both become
        // 4 while 3 stays 3.
        if (pendingCursor < 0 || pendingCursor > max) {
            pendingCursor = max;
        }
    }

    protected void clampSelection(final int max) {
        if (selectionStart == null || selectionEnd == null) {
            return;
        }
        // A range with 0 ≤ start ≤ end ≤ max is left alone. Otherwise a start of -1 gives (0,0);
        // else end is capped at max, or set to max when negative, and then start falls back to end
        // when out of order. With max 5: (2,9) gives (2,5), (3,-1) gives (3,5), (7,6) gives (5,5).
        if (selectionStart < 0 || selectionStart > selectionEnd || selectionEnd > max) {
            // 特殊情况处理，selectionStart 为 -1 时两者都置为 0
            if (selectionStart == -1) {
                selectionStart = selectionEnd = 0;
                return;
            }
            // 以下特殊处理 selectionEnd：负值、越界值处理
            if (selectionEnd >= 0) {
                selectionEnd = Math.min(selectionEnd, max);
            } else {
                selectionEnd = max;
            }
            // 修复 selectionEnd 后处理 selectionStart，小于 0 或大于 selectionEnd 时直接置为 selectionEnd
            if (selectionStart < 0 || selectionStart > selectionEnd) {
                selectionStart = selectionEnd;
            }
        }
    }

    protected boolean isValidRange(final int start, final int end) {
        // Accepts only 0 ≤ start ≤ end ≤ length(), so an empty range at the end, such as (3,3) for
        // length 3, is valid.
        if (end < start) {
            return false;
        }
        final int length = this.length();
        return !(start > length || end > length || start < 0 || end < 0);
    }

    /**
     * 根据输入框在内容区域中的位置调整键盘高度
     * @param keyboardHeight 完整键盘高度
     * @return 调整后的键盘高度
     */
    protected final int calcKeyboardOffset(int keyboardHeight) {
        // Negative heights give 0. Otherwise the space below the input is content height minus
        // (input top relative to content top plus measured height), capped at keyboardHeight; e.g.
        // content at y 100 with height 1000 and input at y 700 with height 100 leaves 300, so a
        // keyboard of 500 yields 300.
        if (keyboardHeight < 0) {
            return 0;
        }
        int[] contentLocation = new int[2];
        int[] editLocation = new int[2];
        keyBoard.getContentLocationInWindow(contentLocation);
        getLocationInWindow(editLocation);
        // The result is negative when the input extends below the bottom of the content area.
        return Math.min(keyBoard.getContentHeight() - (editLocation[1] - contentLocation[1] + getMeasuredHeight()), keyboardHeight);
    }

    protected boolean isNewAdjustPositionEnabled() {
        return MsiGrayscaleConfig.isEnabled("1221400_84538339_switchToNewAdjustPosition");
    }

    /**
     * Unlike the instance switches, this one is evaluated per bundle, using the referrer passed
     * in.
     */
    public static boolean isFixedKeyboardHeightEnabled(String referrer) {
        return MsiGrayscaleConfig.isEnabledForBundle("1222200_85010869_enableMscFixedKeyboardHeight", referrer);
    }

    @NonNull
    protected abstract String getLogTag();

    protected void registerKeyboardProvider() {
        // Logs success or failure with the subclass tag; with no keyBoard, nothing is registered.
        if (this.keyBoard != null) {
            ApiLog.log(getLogTag() + ": success to register KeyBoardProvider");
            this.keyBoard.addHeightChangeObserver(this);
        } else {
            ApiLog.log(getLogTag() + ": failed to register KeyBoardProvider");
        }
    }

    protected void unregisterKeyboardProvider() {
        if (keyBoard != null) {
            keyBoard.removeHeightChangeObserver(this);
        }
    }

    public void setReferrer(MsiContext apiPortalContext) {
        // referrer is left unchanged when the context has no apiRequest; apiPortalContext itself
        // must not be null.
        if (apiPortalContext.apiRequest != null) {
            referrer = apiPortalContext.apiRequest.getReferrer();
        }
    }

    protected Context getActivityOrApplication() {
        // Falls back to the global context when no activity context was ever bound.
        if (activityContext == null) {
            return ApiPortalGlobalEnv.getContext();
        }
        final Context activity = activityContext.getActivity();
        // Activity 为空时兜底使用 Application 类型的 context
        return activity == null ? ApiPortalGlobalEnv.getContext() : activity;
    }

    protected int getCurTextLength() {
        final Editable text = getText();
        // Null text counts as length 0, which the pending-cursor and selection code treats as
        // nothing to apply.
        return text == null ? 0 : text.length();
    }

    protected void rebindKeyboard() {
        // Looks the page up again by the id stored in viewId and registers on its keyboard; when
        // the page is not found, both keyBoard and the registration stay as they were.
        final IPage iPage = pageContext == null ? null : pageContext.getPage(Integer.valueOf(viewId));
        if (iPage != null) {
            this.keyBoard = iPage.getKeyBoard();
            registerKeyboardProvider();
        }
    }

    protected boolean isSetCursorEnabled() {
        return MsiGrayscaleConfig.isEnabled("1222200_84943753_enableSetCursor");
    }

    protected boolean isSetSelectionEnabled() {
        return MsiGrayscaleConfig.isEnabled("1222200_84943753_enableSetSelection");
    }

    // 获取对应的ImeActionId
    public int getImeActionId(String actionLabel) {
        // These are the same ids handleEditorAction treats as confirm. Any other label maps to
        // done, and a null label throws NullPointerException from the string switch.
        switch (actionLabel) {
            case "go":
                return EditorInfo.IME_ACTION_GO;
            case "search":
                return EditorInfo.IME_ACTION_SEARCH;
            case "send":
                return EditorInfo.IME_ACTION_SEND;
            case "next":
                return EditorInfo.IME_ACTION_NEXT;
            default:
                return EditorInfo.IME_ACTION_DONE;
        }
    }
}
