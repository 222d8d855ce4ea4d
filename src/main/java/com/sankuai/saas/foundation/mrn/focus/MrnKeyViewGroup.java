/*
 * Builds a tree of nested focus nodes on top of React views so keyboard focus can move in a
 * controlled way. Each instance links itself to the instance FocusHelper.findParent returns,
 * through setParentMrnFVG, which registers it in that parent's mChild set; default-focus marks
 * then spread upward via setDefaultFocusFromChild and clearDefaultFocusFromChild. When
 * HornUtils.isEnableKeyboard() is true, focus search, focusable collection, focus requests and key
 * and touch dispatch pass through the nodeRole object, and the topmost instance runs FocusFinder
 * over its own subtree. Focus changes drive FocusStyleManager, which adds or removes an overlay
 * drawable on the UI thread, guarded by mStyleVersion and mStyleLock.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.view.ReactViewGroup;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * When the keyboard switch is off, most overrides fall straight through to ReactViewGroup; the
 * parent and child bookkeeping, the suppression in drawableStateChanged, the role check in
 * setPressed and the focus style still apply.
 */
public class MrnKeyViewGroup extends ReactViewGroup {

    /**
     * Told of each pressed change before super.setPressed runs, and only while the node role is
     * active.
     */
    private OnPressedListener mOnPressedListener;

    /**
     * These three strings are the values setChildFocusability accepts; any other non-null string
     * is treated like FOCUS_BEFORE_CHILD.
     */
    public static final String FOCUS_AFTER_CHILD = "AFTER_CHILD";
    public static final String FOCUS_BEFORE_CHILD = "BEFORE_CHILD";
    public static final String FOCUS_BLOCK_CHILD = "BLOCK_CHILD";

    /**
     * Set by setNodeRole and used in log tags; the values "FlatList" and "McList" stop
     * addChildrenMrnFVG from moving focus into newly added children.
     */
    public String mNodeRoleName;
    /**
     * Reassigned from NodeRoleHelper.refreshRole whenever the role name, parent or children
     * change. Several methods call it without a null check, so it must be assigned, for example by
     * onAttachedToWindow or onViewAdded, before key, touch or press events arrive.
     */
    public NodeBase nodeRole;

    // 集合指定节点id
    public String mStableId;

    // 父节点
    MrnKeyViewGroup mParentMrnFVG;
    // 子节点集合
    public Set<MrnKeyViewGroup> mChild;
    // 是否作为自己父节点的 默认焦点
    boolean isDefaultFocus;
    // 自己或 子节点是否有默认焦点
    MrnKeyViewGroup mDefaultFocus;
    /**
     * While false, drawableStateChanged skips super, so state-driven drawables such as pressed or
     * focused backgrounds are not refreshed.
     */
    private boolean defaultStateStyleEnabled;

    ///标识是否可以被 Touch 聚焦
    boolean enableTouchFocus;

    /**
     * Written only under mStyleLock in handleFocusChange; the queued style runnables read it again
     * to drop work that no longer matches the focus state.
     */
    private boolean mIsFocused = false;
    /**
     * Set to true once the focus style is applied, even when the keyboard switch leaves the
     * overlay out, and reset to false on restore.
     */
    private boolean mHasFocusStyle = false;

    // 焦点样式管理
    private FocusStyleManager mFocusStyleManager;

    // 焦点监听器
    private View.OnFocusChangeListener mOnFocusChangeListener;

    // 同步锁对象
    private final Object mStyleLock = new Object();

    // 样式版本控制
    private final AtomicInteger mStyleVersion = new AtomicInteger(0);

    /**
     * mChild is a LinkedHashSet, so clearDefaultFocusFromChild scans children in the order they
     * registered. On API 26 and above with the keyboard switch on, the platform default focus
     * highlight is turned off, so only the overlay drawable marks focus.
     */
    public MrnKeyViewGroup(ThemedReactContext context) {
        super(context);
        mChild = new LinkedHashSet<>();
        isDefaultFocus = false;
        defaultStateStyleEnabled = false;
        enableTouchFocus = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (HornUtils.isEnableKeyboard()) {
                super.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    // 获取焦点样式管理
    private FocusStyleManager getFocusStyleManager() {
        // Created lazily on the first style or focus call; its state lives as long as this view
        // does.
        if (mFocusStyleManager == null) {
            mFocusStyleManager = new FocusStyleManager();
        }
        return mFocusStyleManager;
    }

    // 焦点样式管理
    private class FocusStyleManager {
        private ReadableMap mFocusStyle;
        /**
         * Hash of the last accepted style map; setFocusStyle compares against it to decide whether
         * the cached drawable must be rebuilt.
         */
        private int mFocusStyleHash;
        /**
         * Cached drawable built from mFocusStyle; setting it to null forces applyFocusStyle to
         * rebuild it.
         */
        private Drawable mFocusDrawable;
        /**
         * The drawable actually placed in the overlay, kept apart from mFocusDrawable so a restore
         * removes exactly what was added.
         */
        private Drawable mAddedDrawable;

        public FocusStyleManager() {
            mFocusStyleHash = 0;
        }

        // 处理焦点状态变化
        public void handleFocusChange(boolean hasFocus, int currentVersion) {
            // Gaining focus with no style set takes the restore branch, which only clears state
            // when something was added earlier.
            if (hasFocus && mFocusStyle != null) {
                applyFocusStyle(currentVersion);
            } else {
                restoreOriginalStyle(currentVersion);
            }
        }

        // 应用焦点样式
        private void applyFocusStyle(final int version) {
            // Applying does nothing until a style is set.
            if (mFocusStyle == null) return;

            try {
                // Built once per style and reused on every later focus gain.
                if (mFocusDrawable == null) {
                    mFocusDrawable = DrawableHelper.createDrawableFromStyle(mFocusStyle);
                }

                final Drawable focusDrawable = mFocusDrawable;
                // Overlay changes are queued to the UI thread, so the runnable can run after later
                // focus changes have happened.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mStyleLock) {
                            // Example: focus is gained (version 3) and lost (version 4) before
                            // this runnable runs; it sees version 4 and skips, so no stale overlay
                            // is left behind.
                            if (version == mStyleVersion.get() && mIsFocused) {
                                if (HornUtils.isEnableKeyboard()) {
                                    // Bounds use the view size at the moment the runnable runs.
                                    focusDrawable.setBounds(0, 0, getWidth(), getHeight());
                                    getOverlay().add(focusDrawable);
                                    mAddedDrawable = focusDrawable;
                                }
                                mHasFocusStyle = true;
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Only building the drawable and queueing are covered; if building fails, the
                // failure is logged and focus handling goes on without a style.
                printDevLog("Error applying focus style: " + e.getMessage());
            }
        }

        // 恢复原始样式
        private void restoreOriginalStyle(final int version) {
            // The removal acts on the drawable last added to the overlay, even if the style has
            // changed since.
            UiThreadUtil.runOnUiThread(new Runnable() {
                // Runs under the same lock as the apply runnable, so an apply and a restore never
                // interleave on the overlay.
                @Override
                public void run() {
                    synchronized (mStyleLock) {
                        // Requires that the view is still unfocused and that no newer focus change
                        // has bumped the version.
                        if (version == mStyleVersion.get() && !mIsFocused) {
                            if (mAddedDrawable != null) {
                                getOverlay().remove(mAddedDrawable);
                                mAddedDrawable = null;
                            }
                            mHasFocusStyle = false;
                        }
                    }
                }
            });
        }

        /**
         * A null style clears the style, the cached drawable and the hash; a drawable already in
         * the overlay stays there until the next restore removes it.
         */
        public void setFocusStyle(ReadableMap style) {
            if (style == null) {
                mFocusStyle = null;
                mFocusDrawable = null;
                mFocusStyleHash = 0;
                return;
            }

            // A map whose hashCode differs from the stored hash replaces the style and drops the
            // cached drawable; a map with an equal hash keeps both.
            int newHash = style.hashCode();
            if (mFocusStyle == null || mFocusStyleHash != newHash) {
                mFocusStyle = style;
                mFocusDrawable = null;
                mFocusStyleHash = newHash;
            }
        }
    }

    // 控制台打印日志，便于单流程焦点问题调试
    private void printDevLog(String log) {
        // Views without an id produce no log output.
        if (getId() == View.NO_ID) {
            return;
        }
        // The tag joins the role name and view id, so each node can be followed in the log.
        SaLogger.debug("KVG-" + mNodeRoleName + "-" + getId(), log);
    }

    // 聚焦向上传递，保持子焦点的更下层焦点
    private void startStoreFocus() {
        // Called on the newly focused node; it hands itself to its parent's role, which records it
        // as the stored focus.
        printDevLog("startStoreFocus...");
        if (mParentMrnFVG != null) {
            mParentMrnFVG.storeFocusFromChild(this);
        }
    }

    /**
     * Called from setParentMrnFVG. The focus decision is taken before the child is added, because
     * the emptiness check must see the set as it was. Example: while this node itself holds focus
     * (findFocus() == this), its first child takes the focus; later children take it only if this
     * subtree has focus and the child is marked default.
     */
    void addChildrenMrnFVG(MrnKeyViewGroup child) {
        printDevLog("addChildrenMrnFVG child id = " + child.getId());
        boolean skipRequestFocus = "FlatList".equals(mNodeRoleName) || "McList".equals(mNodeRoleName);
        boolean requestFocus = false;
        if (!skipRequestFocus) {
            if (CollectionUtils.isEmpty(mChild)) {
                // 此刻没有焦点,就聚个焦
                requestFocus = findFocus() == this;
            } else {
                // 如果我们获得了焦点,再把焦点赋给默认值
                requestFocus = hasFocus() && child.isDefaultFocus();
            }
        }
        // A set, so registering the same child again does not duplicate it.
        mChild.add(child);
        if (child.isDefaultFocus()) {
            setDefaultFocusFromChild(child);
        }
        // The role is refreshed after membership changes so that the focus request below sees the
        // new child.
        nodeRole = NodeRoleHelper.refreshRole(this, nodeRole);
        if (requestFocus) {
            child.requestFocus();
        }
    }

    /**
     * Mirrors ViewGroup's focusable collection, but descendants come from
     * nodeRole.findFocusableChild instead of from all children. FocusFinder calls this on the
     * topmost node during focusSearch, so the role decides which children can be reached.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!HornUtils.isEnableKeyboard()) {
            super.addFocusables(views, direction, focusableMode);
            return;
        }
        printDevLog("addFocusables ...");

        // The size before descendants are added, compared below to tell whether any descendant
        // contributed.
        final int focusableCount = views.size();

        final int descendantFocusability = getDescendantFocusability();

        if (descendantFocusability == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            views.add(this);
            return;
        }

        if (descendantFocusability == ViewGroup.FOCUS_BEFORE_DESCENDANTS) {
            views.add(this);
        }

        // Null entries are skipped; each returned child adds its own focusables, recursing through
        // nested nodes.
        for (View view : nodeRole.findFocusableChild(direction, null)) {
            if (view != null) {
                view.addFocusables(views, direction, focusableMode);
            }
        }

        // With FOCUS_AFTER_DESCENDANTS we add ourselves only when no descendant was focusable.
        if (descendantFocusability == ViewGroup.FOCUS_AFTER_DESCENDANTS
                && focusableCount == views.size()) {
            views.add(this);
        }
    }

    // 提供外部的业务可以对键盘焦点父节点进行上屏与下屏显示管理
    public void appear() {
        // Lets code outside tell the role that this node came on screen; disappear sends the
        // opposite.
        printDevLog("appear");
        nodeRole.onAppearChange(true);
    }

    /**
     * Calls super.clearFocus, which drops focus from this view or the descendant that holds it.
     */
    public void blur() {
        printDevLog("blur");
        super.clearFocus();
    }

    /**
     * Recomputes mDefaultFocus after a child is removed or loses its default mark. It returns at
     * once when another child with an explicit mark still holds the slot. Otherwise the first
     * explicitly marked child wins and returns without telling the parent; failing that, the first
     * child whose subtree has a default is kept. The given child is skipped unless its own subtree
     * still has a default.
     */
    void clearDefaultFocusFromChild(MrnKeyViewGroup child) {
        boolean noDefaultFound = mDefaultFocus != child && mDefaultFocus != null && mDefaultFocus.isDefaultFocus();
        if (noDefaultFound) {
            // Another child is already the explicit default focus. Do nothing.
            return;
        }
        mDefaultFocus = null;
        for (MrnKeyViewGroup childFVG : mChild) {
            if (childFVG == child && !childFVG.hasDefaultFocus()) {
                continue;
            }
            if (childFVG.isDefaultFocus()) {
                mDefaultFocus = childFVG;
                return;
            } else if (mDefaultFocus == null && childFVG.hasDefaultFocus()) {
                mDefaultFocus = childFVG;
            }
        }
        if (mParentMrnFVG != null) {
            // This node's explicit mark still holds its place in the parent, so the parent need
            // not recompute.
            boolean notCallParent = isDefaultFocus && mParentMrnFVG.mDefaultFocus == this;
            if (notCallParent) {
                printDevLog("clearDefaultFocusFromChild not calling parent: this is default focus and parent's default focus");
                return;
            }
            printDevLog("clearDefaultFocusFromChild calling parent");
            mParentMrnFVG.clearDefaultFocusFromChild(this);
        }
    }

    /**
     * Tells the role that this node left the screen.
     */
    public void disappear() {
        printDevLog("disappear");
        nodeRole.onAppearChange(false);
    }

    /**
     * An inactive role returns false without dispatching, so no descendant sees the key. The
     * focused view is taken before super runs so that a move can be detected: if focus lands on a
     * different node, storeFocus lets it record itself with its parent's role. Keys the default
     * dispatch leaves unhandled go to nodeRole.executeKeyEvent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!HornUtils.isEnableKeyboard()) {
            return super.dispatchKeyEvent(event);
        }
        if (!nodeRole.isActive()) {
            printDevLog("dispatchKey isDisable");
            return false;
        }
        printDevLog("dispatchKey " + event.toString());
        final View focused = findFocus();
        boolean handled = false;
        printDevLog("dispatchKey hasFocus=" + hasFocus() + " and do.SUPPER...");
        handled = super.dispatchKeyEvent(event);
        if (handled) {
            View newFocus = findFocus();
            if (newFocus instanceof MrnKeyViewGroup) {
                if (newFocus != focused) {
                    storeFocus();
                }
            }
            printDevLog("dispatchKey SUPPER.handled=true");
        } else {
            // Event not handled by the default dispatch: let the node role handle it.
            if (nodeRole != null) {
                printDevLog("dispatchKey SUPPER.handled=false and do.THIS...");
                handled = nodeRole.executeKeyEvent(event);
                printDevLog("dispatchKey THIS.handled=" + handled);
            }
        }
        return handled;
    }

    /**
     * An inactive role makes the touch go unhandled. When the role handles the event, the
     * short-circuit means super is never called, so the child views do not receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!HornUtils.isEnableKeyboard()) {
            return super.dispatchTouchEvent(ev);
        }
        boolean isDisable = !nodeRole.isActive();
        if (isDisable) {
            printDevLog("dispatchTouchEvent isDisable");
            return false;
        }
        boolean handled = nodeRole.dispatchTouchEvent(ev);
        handled = handled || super.dispatchTouchEvent(ev);
        return handled;
    }

    /**
     * Suppressing super here keeps pressed and focused states from restyling the view unless
     * setDefaultStateStyleEnabled(true) was called.
     */
    @Override
    protected void drawableStateChanged() {
        if (!defaultStateStyleEnabled) {
            // Do nothing - to ignore default style.
            return;
        }
        super.drawableStateChanged();
    }

    /**
     * Same result as the platform; the override only logs.
     */
    @Override
    public View findFocus() {
        View focus = super.findFocus();
        printDevLog("findFocus focus id=" + (focus == null ? "null" : (focus.getId() + "")));
        return focus;
    }

    /**
     * View's no-argument requestFocus forwards to the two-argument form, so this still passes
     * through the role-aware override below.
     */
    public void focus() {
        printDevLog("focus");
        super.requestFocus();
    }

    /**
     * With the keyboard switch on, the search goes to the parent node with this as source; a node
     * without a parent returns null and never asks its ViewParent.
     */
    @Override
    public View focusSearch(int direction) {
        if (!HornUtils.isEnableKeyboard()) {
            return super.focusSearch(direction);
        }
        printDevLog("focusSearch " + FocusHelper.getFocusDirectionName(direction));
        View view = null;
        if (mParentMrnFVG != null) {
            view = mParentMrnFVG.focusSearch(this, direction);
        }
        return view;
    }

    /**
     * Acts only on a real change. Bumping the version makes all earlier queued style runnables
     * stale. The listener is called under the lock, on the caller's thread.
     */
    public void handleFocusChange(boolean hasFocus) {
        synchronized (mStyleLock) {
            if (mIsFocused != hasFocus) {
                mIsFocused = hasFocus;
                int currentVersion = mStyleVersion.incrementAndGet();

                getFocusStyleManager().handleFocusChange(hasFocus, currentVersion);

                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(this, hasFocus);
                }
            }
        }
    }

    /**
     * Same result as the platform; the override only logs.
     */
    @Override
    public boolean hasFocus() {
        boolean hasFocus = super.hasFocus();
        printDevLog("hasFocus :" + hasFocus);
        return hasFocus;
    }

    /**
     * Ignored when the role is missing or inactive. A child found by FocusHelper.findChild with
     * "KeyHandler" receives the event, recursively. Otherwise a confirm key on a clickable view
     * sets pressed on ACTION_DOWN and clears it on any other action. Any other key becomes a React
     * key-down event on ACTION_DOWN and a key-up event for every other action.
     */
    void notifyKeyEvent(KeyEvent event) {
        printDevLog("notifyKeyEvent " + event.toString());
        if (nodeRole == null || !nodeRole.isActive()) {
            return;
        }
        MrnKeyViewGroup keyHandler = FocusHelper.findChild(this, "KeyHandler");
        if (keyHandler != null) {
            keyHandler.notifyKeyEvent(event);
        } else {
            // The constructor takes a ThemedReactContext, which is a ReactContext, so the cast
            // holds for views built through it.
            ReactContext reactContext = (ReactContext) getContext();
            EventDispatcher eventDispatcher = MRNKeyViewManager.getEventDispatcher(reactContext, this);
            if (FocusHelper.isConfirmKey(event.getKeyCode()) && isClickable()) {
                printDevLog("notifyKeyEvent isClickable");
                setPressed(event.getAction() == KeyEvent.ACTION_DOWN);
            } else {
                printDevLog("notifyKeyEvent isNotClickable");
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    eventDispatcher.dispatchEvent(new ReactKeyDownEvent(getId(), event.getKeyCode()));
                } else {
                    eventDispatcher.dispatchEvent(new ReactKeyUpEvent(getId(), event.getKeyCode()));
                }
            }
        }
    }

    /**
     * The parent lookup runs after super so the view is already in the window hierarchy.
     * setParentMrnFVG leaves any earlier parent and joins the new one; after that the role is
     * refreshed and notified.
     */
    @Override
    protected void onAttachedToWindow() {
        printDevLog("+onAttachedToWindow do supper");
        super.onAttachedToWindow();

        MrnKeyViewGroup parentMrnFVG = FocusHelper.findParent(this, MrnKeyViewGroup.class);
        setParentMrnFVG(parentMrnFVG);
        printDevLog(" onAttachedToWindow setParent done! Parent:" + (mParentMrnFVG == null ? "null" : mParentMrnFVG.getId()));

        nodeRole = NodeRoleHelper.refreshRole(this, nodeRole);
        nodeRole.onAttachedToWindow();
    }

    /**
     * Unlinks from the parent, which updates its children and default focus, before the role and
     * the platform handle detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        printDevLog("-onDetachedFromWindow");
        setParentMrnFVG(null);
        nodeRole.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    /**
     * The style and listener update runs after the platform has updated focus state.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        if (previouslyFocusedRect == null) {
            printDevLog("focusChanged gainFocus=" + gainFocus + ", direction=" + FocusHelper.getFocusDirectionName(direction));
        } else {
            printDevLog("focusChanged gainFocus=" + gainFocus + ", direction=" + FocusHelper.getFocusDirectionName(direction) + " rect=" + previouslyFocusedRect.toShortString());
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        handleFocusChange(gainFocus);
    }

    /**
     * The platform handles the key first, for example confirm keys on clickable views; only an
     * unhandled key with the keyboard switch on reaches the role.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        printDevLog("onKeyDown " + keyCode);
        if (!HornUtils.isEnableKeyboard()) {
            return handled;
        }
        // Event not handled: let the node role handle it.
        if (!handled && nodeRole != null) {
            printDevLog("onKeyDown " + keyCode + " notifyKeyEvent");
            handled = nodeRole.notifyKeyEvent(event);
        }
        return handled;
    }

    /**
     * Same order as onKeyDown: platform first, then the role for keys it left unhandled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyUp(keyCode, event);
        printDevLog("onKeyUp " + keyCode);
        if (!HornUtils.isEnableKeyboard()) {
            return handled;
        }
        // Event not handled: let the node role handle it.
        if (!handled && nodeRole != null) {
            printDevLog("onKeyUp " + keyCode + " notifyKeyEvent");
            handled = nodeRole.notifyKeyEvent(event);
        }
        return handled;
    }

    /**
     * With the keyboard switch on, the role alone chooses which descendant receives a focus
     * request passed down to descendants.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        printDevLog("onRequestFocusInDescendants " + FocusHelper.getFocusDirectionName(direction));
        if (!HornUtils.isEnableKeyboard()) {
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return nodeRole.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * Links only direct children. If the child attaches later, onAttachedToWindow links it again;
     * setParentMrnFVG removes it and adds it back, so mChild still holds it once.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof MrnKeyViewGroup) {
            printDevLog("onViewAdded child is MrnFocusViewGroup " + child.getId());
            MrnKeyViewGroup childNode = (MrnKeyViewGroup) child;
            // 限制了 必须是直系的 【子父】 在这返回 初始化
            childNode.setParentMrnFVG(this);
            childNode.nodeRole = NodeRoleHelper.refreshRole(childNode, childNode.nodeRole);
            nodeRole = NodeRoleHelper.refreshRole(this, nodeRole);
        }
    }

    /**
     * Unlinks the child and refreshes only this node's role; the child's role is refreshed when it
     * next attaches.
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof MrnKeyViewGroup) {
            printDevLog("onViewRemoved child is MrnFocusViewGroup " + child.getId());
            MrnKeyViewGroup childNode = (MrnKeyViewGroup) child;
            // 限制了 必须是直系的 【子父】 在这返回 初始化
            childNode.setParentMrnFVG(null);
            nodeRole = NodeRoleHelper.refreshRole(this, nodeRole);
        }
    }

    // 被子移除
    void removeChildMrnFVG(MrnKeyViewGroup child) {
        printDevLog("removeChildMrnFVG child id = " + child.getId());
        mChild.remove(child);
        clearDefaultFocusFromChild(child);
        nodeRole = NodeRoleHelper.refreshRole(this, nodeRole);
    }

    /**
     * Same behavior as the platform; the override only logs.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        printDevLog("requestChildFocus child id=" + (child == null ? -2 : child.getId()) + " focused id=" + (focused == null ? -2 : focused.getId()));
        super.requestChildFocus(child, focused);
    }

    /**
     * Tries the default child unless descendants are blocked, then falls back to this view; both
     * use FOCUS_DOWN, so the role-aware requestFocus below handles each attempt.
     */
    public boolean requestDefaultFocus() {
        printDevLog("restoreDefaultFocus");
        // Request focus on default view, or on yourself, if no default has been found.
        boolean hit = false;
        if (mDefaultFocus != null && getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
            hit = mDefaultFocus.requestFocus(View.FOCUS_DOWN);
        }
        if (!hit) {
            hit = this.requestFocus(View.FOCUS_DOWN);
        }
        return hit;
    }

    /**
     * With the keyboard switch on, the role may place focus first; the platform request runs only
     * if the role declines.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (!HornUtils.isEnableKeyboard()) {
            return super.requestFocus(direction, previouslyFocusedRect);
        }
        printDevLog("requestFocus " + FocusHelper.getFocusDirectionName(direction));
        boolean hit = false;
        if (nodeRole != null) {
            hit = nodeRole.requestFocus(direction, previouslyFocusedRect);
        }
        if (!hit) {
            hit = super.requestFocus(direction, previouslyFocusedRect);
        }
        return hit;
    }

    /**
     * focusability must not be null, since a switch on a null String throws NullPointerException.
     */
    public void setChildFocusability(String focusability) {
        switch (focusability) {
            case FOCUS_AFTER_CHILD: {
                setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                break;
            }
            case FOCUS_BEFORE_CHILD: {
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                break;
            }
            case FOCUS_BLOCK_CHILD: {
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                break;
            }
            default: {
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            }
        }
    }

    /**
     * On API 26 and above the platform focusedByDefault flag is set as well. The change is then
     * reported to the parent node, which updates its mDefaultFocus chain.
     */
    void setDefaultFocus(boolean hasFocus) {
        isDefaultFocus = hasFocus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.setFocusedByDefault(hasFocus);
        }
        if (mParentMrnFVG != null) {
            if (hasFocus) {
                mParentMrnFVG.setDefaultFocusFromChild(this);
            } else {
                mParentMrnFVG.clearDefaultFocusFromChild(this);
            }
        }
    }

    /**
     * Keeps the current entry when it carries an explicit default mark itself. Otherwise the
     * reporting child takes the slot and the change moves up to every ancestor. Example: B is
     * explicit, then A reports; B stays and nothing moves upward.
     */
    void setDefaultFocusFromChild(MrnKeyViewGroup child) {
        boolean haveDefaultFocus = mDefaultFocus == null || !mDefaultFocus.isDefaultFocus();
        if (!haveDefaultFocus) {
            // An explicit default focus is already set. Keep it.
            return;
        }
        mDefaultFocus = child;
        if (mParentMrnFVG != null) {
            mParentMrnFVG.setDefaultFocusFromChild(this);
        }
    }

    /**
     * Reads the value back after super and logs which mode is now active.
     */
    @Override
    public void setDescendantFocusability(int focusability) {
        super.setDescendantFocusability(focusability);
        switch (getDescendantFocusability()) {
            case FOCUS_BEFORE_DESCENDANTS: {
                printDevLog("setDescendantFocusability:" + "我优先" + " " + "获取焦点");
                break;
            }
            case FOCUS_AFTER_DESCENDANTS: {
                printDevLog("setDescendantFocusability:" + "儿优先" + " " + "获取焦点");
                break;
            }
            case FOCUS_BLOCK_DESCENDANTS: {
                printDevLog("setDescendantFocusability:" + "儿不能" + " " + "获取焦点");
                break;
            }
            default: {
                printDevLog("setDescendantFocusability:" + "" + " " + "获取焦点");
            }
        }
    }

    /**
     * Stores the name and rebuilds the role object for it.
     */
    public void setNodeRole(String nodeRole) {
        mNodeRoleName = nodeRole;
        this.nodeRole = NodeRoleHelper.refreshRole(this, this.nodeRole);
    }

    /**
     * Passing the current parent again removes and re-adds this node, which runs the focus
     * decision in addChildrenMrnFVG once more.
     */
    void setParentMrnFVG(MrnKeyViewGroup parentMrnFVG) {
        if (mParentMrnFVG != null) {
            mParentMrnFVG.removeChildMrnFVG(this);
        }
        mParentMrnFVG = parentMrnFVG;
        if (mParentMrnFVG != null) {
            mParentMrnFVG.addChildrenMrnFVG(this);
        }
    }

    /**
     * While the role is inactive, pressed changes are dropped entirely, including the listener
     * call.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (!nodeRole.isActive()) {
            printDevLog("setPressed isDisable");
            return;
        }
        if (mOnPressedListener != null) {
            mOnPressedListener.onPressedChange(this, pressed);
        }
        super.setPressed(pressed);
    }

    /**
     * Keeps the flag and the platform focusable-in-touch-mode setting in step.
     */
    public void setTouchFocusAble(boolean enableTouchFocus) {
        this.enableTouchFocus = enableTouchFocus;
        setFocusableInTouchMode(enableTouchFocus);
    }

    /**
     * findFocus returns the focused view somewhere in this subtree; only a focused node can record
     * itself with its parent's role.
     */
    void storeFocus() {
        printDevLog("storeFocus...");
        final View focus = findFocus();
        if (focus instanceof MrnKeyViewGroup) {
            ((MrnKeyViewGroup) focus).startStoreFocus();
        }
    }

    /**
     * The role keeps the child so tryRestoreStoredFocus and hasStoredFocus can use it later.
     */
    void storeFocusFromChild(MrnKeyViewGroup child) {
        printDevLog("storeFocusFromChild...");
        nodeRole.storeFocusFromChild(child);
    }

    /**
     * Each node passes the search to its parent until the topmost node runs FocusFinder with
     * itself as root. The search therefore stays inside that node's subtree and uses the
     * addFocusables override; when no candidate is found it returns null.
     */
    @Override
    public View focusSearch(View source, int direction) {
        if (!HornUtils.isEnableKeyboard()) {
            return super.focusSearch(source, direction);
        }
        printDevLog("focusSearch " + FocusHelper.getFocusDirectionName(direction) + " base:" + (source == null ? -2 : source.getId()));
        View view = null;
        // Ask parent (issue natively in top parent).
        if (mParentMrnFVG == null) {
            view = FocusFinder.getInstance().findNextFocus(this, source, direction);
        } else {
            view = mParentMrnFVG.focusSearch(source, direction);
        }
        return view;
    }

    /**
     * Short identity string with the view id and the stable id, which may be null.
     */
    String getLogString() {
        return new StringBuilder("KVG={")
                .append("id:").append(getId())
                .append(",stableId:").append(getStableId())
                .append("}").toString();
    }

    public MrnKeyViewGroup getParentMrnFVG() {
        return mParentMrnFVG;
    }

    public String getStableId() {
        return mStableId;
    }

    /**
     * True when this node is marked itself or any node in its subtree is.
     */
    boolean hasDefaultFocus() {
        return mDefaultFocus != null || isDefaultFocus();
    }

    /**
     * Delegates to the role, so the role must already be set.
     */
    boolean hasStoredFocus() {
        return nodeRole.hasStoredFocus();
    }

    boolean isDefaultFocus() {
        return isDefaultFocus;
    }

    /**
     * Answers from the current layout direction alone.
     */
    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    public void setDefaultStateStyleEnabled(boolean defaultStateStyle) {
        this.defaultStateStyleEnabled = defaultStateStyle;
    }

    void setFocusStyle(ReadableMap style) {
        getFocusStyleManager().setFocusStyle(style);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * The listener is kept here and not given to View, so only handleFocusChange calls it, and
     * only on real focus changes.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    public void setOnPressedListener(@Nullable OnPressedListener onPressedListener) {
        mOnPressedListener = onPressedListener;
    }

    public void setStableId(String stableId) {
        this.mStableId = stableId;
    }

    /**
     * The role decides whether a stored child can take focus back.
     */
    boolean tryRestoreStoredFocus() {
        return nodeRole.tryRestoreStoredFocus();
    }

    public interface OnPressedListener {
        void onPressedChange(View v, boolean pressed);
    }
}
