/*
 * Page role that places focus when the page appears and moves focus to an input group when a text
 * field inside the page loses it. An appear change sets mIsAppear, which isActive reports.
 * Appearing runs a fallback chain: keep existing focus, restore stored focus, default focus, first
 * sorted child, then the page group itself. Attach registers a global focus-change listener on the
 * view tree and detach removes it, so the listener works only while the page is attached and acts
 * only while it is marked as appeared.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.react.views.textinput.ReactEditText;
import com.sankuai.saas.common.util.collection.CollectionUtils;

import java.util.List;

/**
 * 页面容器
 * 1、页面出现时恢复焦点：已有焦点 -> 存储的焦点 -> 默认焦点 -> 首个子节点 -> 自身
 * 2、监听输入框失去焦点，将焦点转移到所属的 InputGroup
 */
public class NodePage extends NodeBase {

    public static final String ROLE_NAME = "Page";
    /**
     * Built lazily on attach and reset to null on detach, so the next attach builds a new one.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener mGlobalFocusListener;

    public NodePage(MrnKeyViewGroup focusViewGroup, NodeBase lastInstance) {
        super(focusViewGroup, lastInstance);
    }

    @Override
    void onAppearChange(boolean isAppear) {
        mIsAppear = isAppear;
        if (isAppear) {
            appear2RequestFocus();
        }
    }

    /**
     * Each step runs only if every earlier step failed, and the result of the final requestFocus
     * is not checked.
     */
    private void appear2RequestFocus() {
        boolean hasFocus = FocusHelper.hasChildFocus(focusViewGroup);
        if (!hasFocus && hasStoredFocus()) {
            hasFocus = tryRestoreStoredFocus();
        }
        if (!hasFocus && focusViewGroup.mDefaultFocus != null) {
            // 恢复页面设置的默认焦点
            hasFocus = focusViewGroup.requestDefaultFocus();
        }
        if (!hasFocus) {
            // 如果页面默认也没有焦点，那么自动定位首个子节点
            List<View> findFocusableChild = findFocusableChild(View.FOCUS_DOWN, null);
            if (!CollectionUtils.isEmpty(findFocusableChild) && findFocusableChild.get(0) != null) {
                hasFocus = findFocusableChild.get(0).requestFocus();
            }
        }
        if (!hasFocus) {
            requestFocus();
        }
    }

    /**
     * Starts true, so a page counts as active before any appear change arrives.
     */
    boolean mIsAppear = true;

    @Override
    boolean isActive() {
        return mIsAppear;
    }

    /////////////////// 焦点事件处理 ///////////////////

    @Override
    public void touchRequestFocus() {}

    //////////////////// 其他方法  ////////////////////////////

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect rect) {
        printDevLog("onRequestFocusInDescendants " + FocusHelper.getFocusDirectionName(direction));
        // Existing focus inside the page is requested again, and the call reports success even
        // when findFocus returns null. Otherwise the first sorted child is tried.
        if (FocusHelper.hasChildFocus(focusViewGroup)) {
            View focus = focusViewGroup.findFocus();
            if (focus != null) {
                return focus.requestFocus();
            }
            return true;
        }

        List<View> findFocusableChild = findFocusableChild(View.FOCUS_DOWN, null);
        if (!CollectionUtils.isEmpty(findFocusableChild) && findFocusableChild.get(0) != null) {
            return findFocusableChild.get(0).requestFocus();
        }
        return false;
    }

    @Override
    protected String getLogTag() {
        return "Page";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mGlobalFocusListener == null) {
            // The checks run in order: the page is active, the old focus is inside the page and is
            // a ReactEditText, and the new focus is null or inside the page. The new focus must
            // also not be another text field or key group. Only then does focus move to the
            // nearest InputGroup ancestor of the text field, if one exists.
            mGlobalFocusListener = (oldFocus, newFocus) -> {
                if (focusViewGroup == null || !isActive()) {
                    return;
                }
                if (!FocusHelper.isParentOf(focusViewGroup, oldFocus)) {
                    // 失去焦点的 view 不在当前页面内
                    return;
                }
                if (!(oldFocus instanceof ReactEditText)) {
                    // 只关注 EditText 失去焦点
                    return;
                }
                if (newFocus != null && !FocusHelper.isParentOf(focusViewGroup, newFocus)) {
                    // 新焦点在当前页面之外，不拦截
                    return;
                }
                if (newFocus instanceof ReactEditText || newFocus instanceof MrnKeyViewGroup) {
                    // 其他文本框获取焦点 或者 节点获取焦点
                    return;
                }

                printDevLog("onGlobalFocusChanged EditText[" + (oldFocus.getId()) + "] losing focus detected...");

                // 查找所属的 inputgroup 然后聚焦到 inputgroup 上
                ViewGroup keyViewParentWithRole = FocusHelper.findKeyViewParent(oldFocus, NodeRoleHelper.NodeRole.inputGroup);
                if (keyViewParentWithRole == null) {
                    // Inputgroup 不存在，不需要拦截焦点
                    return;
                } else {
                    printDevLog(
                        "onGlobalFocusChanged ...requesting focus for EditText["
                        + (oldFocus.getId())
                        +
                        "]`s parent MrnKeyViewGroup["
                        + (keyViewParentWithRole.getId())
                        + "]");
                }
                keyViewParentWithRole.requestFocus();
            };
        }
        // The listener is added on every attach, reusing the existing object when there is one.
        focusViewGroup.getViewTreeObserver().addOnGlobalFocusChangeListener(mGlobalFocusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mGlobalFocusListener != null) {
            // Removes the same instance that was added, then clears the field.
            focusViewGroup.getViewTreeObserver().removeOnGlobalFocusChangeListener(mGlobalFocusListener);
            mGlobalFocusListener = null;
        }

        super.onDetachedFromWindow();
    }

}
