/*
 * Turns the text inputs found under one focus view group into a chain driven by the soft-keyboard
 * Enter key. Enter on each input moves focus to the next input, and Enter on the last input clears
 * focus. Attaching to the window installs a layout listener, and every layout of the group rescans
 * its ReactEditText descendants. Each rescan unbinds the old editor-action listeners, reapplies
 * single-line and NEXT/DONE settings, and binds fresh listeners. Detaching removes the layout
 * listener and the editor-action listeners. Focus requests routed into the group go to the first
 * input of the scanned list.
 */
package com.sankuai.saas.foundation.mrn.focus.input;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.textinput.ReactEditText;
import com.sankuai.saas.foundation.mrn.focus.FocusHelper;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;
import com.sankuai.saas.foundation.mrn.focus.NodeBase;

import java.util.ArrayList;
import java.util.List;

/**
 * InputGroup角色：处理连续TextInput焦点链
 * 通过编程式绑定实现软键盘回车切换焦点
 */
public class NodeInputGroup extends NodeBase {

    public static final String ROLE_NAME = "InputGroup";

    /**
     * Created once and reused, so cleanupListeners can remove the same instance that was added;
     * set back to null after detach.
     */
    private View.OnLayoutChangeListener contentHeightChangeListener;
    /**
     * Descendant inputs in the order FocusHelper returned them. It is null until the first scan
     * and is replaced by each rescan.
     */
    List<ReactEditText> editTextList;
    /**
     * Listeners bound by the latest scan, index-aligned with editTextList; their count limits how
     * many inputs get unbound.
     */
    private List<TextView.OnEditorActionListener> editorActionListeners = new ArrayList<>();

    private List<View.OnKeyListener> keyListeners = new ArrayList<>();
    private ViewTreeObserver.OnGlobalFocusChangeListener mGlobalFocusListener;

    public NodeInputGroup(MrnKeyViewGroup focusViewGroup, NodeBase parent) {
        super(focusViewGroup, parent);
    }

    /**
     * 清理所有绑定的监听器
     */
    private void cleanupListeners() {
        clearEditTextListeners();

        if (contentHeightChangeListener != null) {
            focusViewGroup.removeOnLayoutChangeListener(contentHeightChangeListener);
            contentHeightChangeListener = null;
        }

    }

    /**
     * 清除EditText的监听器
     */
    private void clearEditTextListeners() {
        // Unbinds only the first editorActionListeners.size() inputs, which are the ones bound by
        // the last scan. With a null list, only the recorded listeners are dropped.
        if (editTextList != null) {
            for (int i = 0; i < editTextList.size() && i < editorActionListeners.size(); i++) {
                ReactEditText editText = editTextList.get(i);
                if (editText != null) {
                    editText.setOnEditorActionListener(null);
                }
            }
        }
        editorActionListeners.clear();
        keyListeners.clear();
    }

    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }

    /**
     * 子节点请求焦点时，将焦点交给第一个EditText
     *
     * @param direction             焦点方向
     * @param previouslyFocusedRect 之前焦点所在区域
     * @return 是否成功请求焦点
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return requestFocusForFirstEditText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Ties a rescan to every later layout of the group and also runs one scan now, so the
        // chain exists at attach time without waiting for a layout.
        setupLayoutChangeListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds the inputs and removes the layout listener so that no rescan runs while the
        // group is detached.
        cleanupListeners();
        super.onDetachedFromWindow();
    }

    /**
     * 请求第一个有效EditText的焦点
     *
     * @return 是否成功请求焦点
     */
    private boolean requestFocusForFirstEditText() {
        if (editTextList == null || editTextList.isEmpty()) {
            return false;
        }

        // Only index 0 is considered. If it is disabled or not VISIBLE, the method returns false
        // without trying later inputs.
        ReactEditText firstEditText = editTextList.get(0);

        if (firstEditText != null && firstEditText.isEnabled() && firstEditText.getVisibility() == View.VISIBLE) {
            return firstEditText.requestFocus();
        }

        return false;
    }

    /**
     * 设置EditText的OnEditorActionListener
     */
    private void setupEditTextListeners() {
        // 遍历所有EditText设置监听器
        for (int i = 0; i < editTextList.size(); i++) {
            ReactEditText editText = editTextList.get(i);
            // Captured per iteration so each listener knows its own place in the chain.
            int currentIndex = i;

            OnEditorActionListener listener = new OnEditorActionListener((ReactContext) focusViewGroup.getContext(), editText) {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The base handler runs first on every Enter, so React receives a
                    // submit-editing event and blurOnSubmit is applied before focus moves.
                    boolean ret = super.onEditorAction(v, actionId, event);
                    printDevLog("EditorAction: index=" + currentIndex + ", actionId=" + actionId);

                    // 检查事件活性
                    boolean isEventActive = (actionId & EditorInfo.IME_MASK_ACTION) != 0 || actionId == EditorInfo.IME_NULL;
                    if (!isEventActive) {
                        return ret;
                    }

                    // 如果不是最后一个EditText，请求下一个EditText的焦点
                    if (currentIndex < editTextList.size() - 1) {
                        // Example: with three inputs, Enter in index 0 focuses index 1 and Enter
                        // in index 1 focuses index 2. Index 2 takes the else branch and clears its
                        // own focus.
                        ReactEditText nextEditText = editTextList.get(currentIndex + 1);
                        nextEditText.setDisableRequestFocusFromNative(false);
                        nextEditText.setFocusable(true);
                        nextEditText.setFocusableInTouchMode(true);
                        // The focus request is posted to run after this callback returns. The
                        // cursor is moved to the end of the existing text only when focus actually
                        // landed on the next input.
                        nextEditText.post(() -> {
                            boolean success = nextEditText.requestFocus();
                            printDevLog("requestFocus delayed: " + success + ", hasFocus=" + nextEditText.hasFocus());
                            if (success || nextEditText.hasFocus()) {
                                nextEditText.setSelection(nextEditText.getText().length());
                            }
                        });
                    } else {
                        // 最后一个EditText：清除焦点
                        v.clearFocus();
                    }

                    return true; // 返回true表示已处理
                }
            };

            // Recorded at the same index as its input so clearEditTextListeners can unbind it
            // later.
            editText.setOnEditorActionListener(listener);
            editorActionListeners.add(listener);
        }
    }

    /**
     * 设置Android Focus链
     */
    private void setupFocusChain() {
        // Example: three inputs get NEXT, NEXT, DONE, and a single input gets DONE.
        for (int i = 0; i < editTextList.size(); i++) {
            ReactEditText editText = editTextList.get(i);

            // 允许原生端请求焦点
            editText.setDisableRequestFocusFromNative(false);

            // 设置基本属性
            editText.setSingleLine(true);
            editText.setMaxLines(1);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            if (i == editTextList.size() - 1) {
                // 最后一个EditText：强制设置为 DONE
                editText.setReturnKeyType("done");
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                printDevLog("setupFocusChain: Last EditText[" + i + "] set to DONE");
            } else {
                // 其他 EditText：NEXT
                editText.setReturnKeyType("next");
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                printDevLog("setupFocusChain: EditText[" + i + "] set to NEXT");
            }
        }
    }

    private void setupLayoutChangeListener() {
        if (contentHeightChangeListener == null) {
            // Fires on every layout pass of the group, not only on size changes, so each pass
            // rebuilds the whole chain.
            contentHeightChangeListener = (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
                updateEditTextList();
            };
        }
        // Added on every attach and removed only in cleanupListeners on detach, so attach and
        // detach must alternate to avoid registering it twice.
        focusViewGroup.addOnLayoutChangeListener(contentHeightChangeListener);
        updateEditTextList();
    }

    private void updateEditTextList() {
        // 清除已绑定的监听器
        clearEditTextListeners();

        // Old bindings must be dropped before this reassignment, because unbinding walks the old
        // list by index.
        editTextList = FocusHelper.findChildViews(focusViewGroup, ReactEditText.class);

        setupFocusChain();
        setupEditTextListeners();
        printDevLog("updateEditTextList: found " + editTextList.size() + " ReactEditText");
    }
}
