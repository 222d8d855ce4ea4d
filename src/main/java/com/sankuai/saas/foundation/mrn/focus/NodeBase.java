/*
 * Gives each key-navigable view group a focus role that handles touch, key and lifecycle events
 * and remembers where focus last was. Touch events update a static set of pressed node ids, and a
 * single tap released on the same node asks for focus and stores it. A key-down arrow becomes a
 * direction, and focusSearch finds the next view. The current focus rectangle is mapped into that
 * view's coordinates through their common group, and the common group then stores the result.
 * Stored focus is passed up to parent groups through storeFocusFromChild and walked back down by
 * tryRestoreStoredFocus. On attach, a node takes focus when its parent's record names it, or
 * requests the group's default focus when nothing is stored.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.mrn.focus.bean.FocusInfo;
import com.sankuai.saas.foundation.mrn.focus.bean.RecyclerFocusInfo;
import com.sankuai.saas.foundation.mrn.focus.bean.SimpleFocusInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses must supply onRequestFocusInDescendants and may override the boundary, focus and log
 * hooks. The base handleFocusBoundary and requestFocus(int, Rect) both return false.
 */
public abstract class NodeBase {

    /**
     * The parent group is copied from focusViewGroup.mParentMrnFVG on attach and on detach, and
     * stays null until the first attach.
     */
    protected MrnKeyViewGroup parent;

    protected MrnKeyViewGroup focusViewGroup;

    /**
     * Copying mLastFocusInfo from lastInstance keeps the stored focus when the role object for the
     * same view is replaced. mTempRect is a scratch rectangle reused by key navigation.
     */
    protected NodeBase(MrnKeyViewGroup focusViewGroup, NodeBase lastInstance) {
        this.focusViewGroup = focusViewGroup;
        mTempRect = new Rect();
        if (lastInstance != null) {
            mLastFocusInfo = lastInstance.mLastFocusInfo;
        }
    }

    /**
     * Compares stable ids only when both this node's id and the parent's stored stable id are
     * non-empty. Otherwise it compares numeric view ids, for example own id 7 against a parent
     * record of 7 gives true.
     */
    boolean currentNodeIsLastManualFocusView() {
        if (!TextUtils.isEmpty(getStableId()) && !TextUtils.isEmpty(getLastManualFocusStableIdFromParent())) {
            return getStableId().equals(getLastManualFocusStableIdFromParent());
        } else {
            return getId() == getLastManualFocusIdFromParent();
        }
    }

    /**
     * Base nodes always count as active; NodePage overrides this with its appear state.
     */
    boolean isActive() {
        return true;
    }

    /////////////////// 焦点事件处理 ///////////////////

    /**
     * 当前处于按下状态的节点 id；多指操作时清空
     */
    static final Set<Integer> activeTouchId = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Only tracks presses and never consumes the event, so it always returns false. A tap counts
     * only when the shared set holds exactly this node's id at release. A second finger or a
     * cancel clears the set, so no node gets focus from that gesture.
     */
    protected final boolean dispatchTouchEvent(MotionEvent event) {
        // 多指操作不处理
        if (event.getPointerCount() > 1) {
            activeTouchId.clear();
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activeTouchId.add(getId());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                if (focusViewGroup.enableTouchFocus) {
                    // 多指操作不处理
                    if (activeTouchId.size() == 1 && activeTouchId.contains(getId())) {
                        // With two nodes pressed, for example ids 3 and 5, the size is 2 and
                        // neither release requests focus.
                        touchRequestFocus();
                    }
                }
                // Removal happens whether or not focus was taken, so the set empties once every
                // pressed node is released.
                activeTouchId.remove(getId());
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                activeTouchId.add(getId());
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activeTouchId.clear();
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Focus is stored only when the request succeeds, so a refused request leaves the record
     * unchanged.
     */
    public void touchRequestFocus() {
        printDevLog("touchRequestFocus");
        if (requestFocus()) {
            focusViewGroup.storeFocus();
        }
    }

    //////////////////// 焦点处理 ////////////////////////////
    FocusInfo mLastFocusInfo;
    Rect mTempRect;

    /**
     * Returns null for a null group. Subclasses can return other records, such as the
     * RecyclerFocusInfo that handleNoFocusNavigation checks for.
     */
    protected FocusInfo createFocusInfo(MrnKeyViewGroup focusedView) {
        if (focusedView == null) {
            return null;
        }
        return new SimpleFocusInfo(focusedView);
    }

    /**
     * 存储焦点信息 （仅父级调用）
     *
     * @param focusViewGroup 保存焦点
     */
    void storeFocusFromChild(MrnKeyViewGroup focusViewGroup) {
        // Records the child group that holds focus. It then hands this node's own group to the
        // parent group's storeFocusFromChild, so the parent records this group as its focused
        // child.
        if (focusViewGroup == null) {
            return;
        }
        printDevLog("storeFocusFromChild createFocusInfo " + focusViewGroup.getLogString());
        mLastFocusInfo = createFocusInfo(focusViewGroup);
        printDevLog("storeFocusFromChild mLastFocusInfo:" + (mLastFocusInfo == null ? "null" : mLastFocusInfo.getLogString()));
        if (this.focusViewGroup.mParentMrnFVG != null) {
            printDevLog("storeFocusFromChild call parent storeFocusFromChild");
            this.focusViewGroup.mParentMrnFVG.storeFocusFromChild(this.focusViewGroup);
        }
    }

    /**
     * Container state is restored before the focused view is read. If the record no longer yields
     * a view, it is dropped and false is returned. A child with its own record is restored first,
     * recursively, and only if that fails does the child itself request focus.
     */
    public boolean tryRestoreStoredFocus() {
        if (!hasStoredFocus()) {
            return false;
        }
        // 恢复容器信息
        mLastFocusInfo.restoreContainerState();
        MrnKeyViewGroup focusedView = mLastFocusInfo.getFocusedView();
        if (focusedView == null) {
            mLastFocusInfo = null;
            return false;
        }
        // 尝试嵌套恢复焦点信息
        if (focusedView.hasStoredFocus() && focusedView.tryRestoreStoredFocus()) {
            return true;
        }
        return focusedView.requestFocus();
    }

    public boolean hasStoredFocus() {
        return mLastFocusInfo != null;
    }

    void onAppearChange(boolean isAppear) {}

    boolean requestFocus() {
        return focusViewGroup.requestFocus();
    }

    /**
     * 获得上次焦点信息
     *
     * @return 焦点Id
     */
    int getLastManualFocusId() {
        // A value of -1 means there is no record.
        return mLastFocusInfo == null ? -1 : mLastFocusInfo.getFocusedViewId();
    }

    /**
     * 获得父级上次焦点信息
     *
     * @return Id
     */

    int getLastManualFocusIdFromParent() {
        // Returns -1 when there is no parent group or that group has no role yet.
        return parent == null || parent.nodeRole == null ? -1 : parent.nodeRole.getLastManualFocusId();
    }

    String getLastManualFocusStableId() {
        return mLastFocusInfo == null ? null : mLastFocusInfo.getFocusedStableId();
    }

    String getLastManualFocusStableIdFromParent() {
        return parent == null || parent.nodeRole == null ? null : parent.nodeRole.getLastManualFocusStableId();
    }

    /**
     * Forwards the event to the group and always reports it as unhandled.
     */
    public boolean notifyKeyEvent(KeyEvent event) {
        if (focusViewGroup != null) {
            focusViewGroup.notifyKeyEvent(event);
        }
        return false;
    }

    /**
     * Handles key-down only, and direction 0 means the key is not a navigation key. With no
     * focused view, or one without an id, navigation starts from stored or default focus.
     * Otherwise the view found by focusSearch takes focus, using the previous rectangle as a hint.
     * If no new view is found, the boundary hook runs first and dispatchUnhandledMove runs after
     * it.
     */
    protected boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        printDevLog("executeKey ...");
        int direction = FocusHelper.getDirectionFromKeyEvent(event);
        if (direction == 0) {
            return false;
        }
        printDevLog("executeKey try findFocus...");
        View focused = focusViewGroup.findFocus();
        if (focused == null || focused.getId() == View.NO_ID) {
            // 无聚焦，直接请求焦点
            printDevLog("executeKey try handleNoFocusNavigation...");
            return handleNoFocusNavigation(direction);
        } else {
            printDevLog("executeKey try focused.focusSearch..." + FocusHelper.getFocusDirectionName(direction));
            View newFocused = focused.focusSearch(direction);
            if (newFocused != null && newFocused != focused) {
                // 找到下个焦点
                MrnKeyViewGroup parent = FocusHelper.findMrnKeyViewGroup(focused, true);
                MrnKeyViewGroup newParent = FocusHelper.findMrnKeyViewGroup(newFocused, true);
                // The move is recorded on the common group, so without one the move is abandoned.
                MrnKeyViewGroup commonParent = FocusHelper.findCommonParentMrnFVG(newParent, parent);
                if (commonParent == null) {
                    printDevLog("executeKey error: commonParent is null!!!!");
                    return false;
                }

                // 将当前焦点区域换算到新焦点的坐标系中
                try {
                    // The rectangle is mapped up to the common group and then down to the new
                    // view, so requestFocus receives it in the new view's coordinates. A failed
                    // mapping is only logged, and the rectangle is used as it stands.
                    focused.getFocusedRect(mTempRect);
                    commonParent.offsetDescendantRectToMyCoords(focused, mTempRect);
                    commonParent.offsetRectIntoDescendantCoords(newFocused, mTempRect);
                } catch (IllegalArgumentException e) {
                    printDevLog("executeKey error: " + e.getMessage());
                }

                printDevLog("executeKey try requestFocus " + FocusHelper.getFocusDirectionName(direction));
                if (newFocused.requestFocus(direction, mTempRect)) {
                    printDevLog("executeKey done requestFocus " + FocusHelper.getFocusDirectionName(direction));
                    // 记录上一次
                    commonParent.playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
                    commonParent.storeFocus();
                    return true;
                }
            } else {
                printDevLog("executeKey handleFocusBoundary");
                if (handleFocusBoundary(focused, direction)) {
                    return true;
                }
            }
            // Reached when the found view refused focus or the boundary hook declined.
            if (focusViewGroup.dispatchUnhandledMove(focused, direction)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a stored record, the direct child whose id matches takes focus; if several match, the
     * last one iterated wins. True is returned even when no child matched. A RecyclerFocusInfo
     * record also restores its container state with true. Without a record, the group's default
     * focus is requested instead.
     */
    boolean handleNoFocusNavigation(int direction) {
        if (mLastFocusInfo != null) {
            // 有上次焦点记录时，聚焦到对应的子节点
            int focusedViewId = mLastFocusInfo.getFocusedViewId();
            MrnKeyViewGroup lastFocused = null;
            for (MrnKeyViewGroup child : focusViewGroup.mChild) {
                if (child.getId() == focusedViewId) {
                    lastFocused = child;
                }
            }
            if (lastFocused != null) {
                lastFocused.requestFocus();
            }
            if (mLastFocusInfo instanceof RecyclerFocusInfo) {
                ((RecyclerFocusInfo) mLastFocusInfo).restoreContainerState(true);
            }
            return true;
        }
        return focusViewGroup.requestDefaultFocus();
    }

    boolean handleFocusBoundary(View focused, int direction) {
        return false;
    }

    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    /**
     * Collects the visible children that have a parent, then sorts the first count entries with
     * FocusHelper.sort in this group's layout direction. The unused null slots are dropped, for
     * example 4 children with 1 hidden give count 3 and a 3-element list.
     */
    List<View> findFocusableChild(int direction, Rect previouslyFocusedRect) {
        printDevLog("findFocusableChild " + FocusHelper.getFocusDirectionName(direction));
        Set<MrnKeyViewGroup> mChild = focusViewGroup.mChild;
        // 寻找适合的子节点
        // 可见 && 已挂载到父级
        // 排序
        int size = mChild.size();
        View[] focusables = new View[size];
        int count = 0;
        for (MrnKeyViewGroup child : mChild) {
            if (child.getVisibility() == View.VISIBLE && child.getParent() != null) {
                focusables[count++] = child;
            }
        }
        FocusHelper.sort(focusables, 0, count, focusViewGroup, focusViewGroup.isLayoutRtl());
        ArrayList<View> result = new ArrayList<>();
        for (View focusable : focusables) {
            if (focusable != null) {
                result.add(focusable);
            }
        }
        return result;
    }

    //////////////////// 生命周期相关 ////////////////////////////

    protected void onAttachedToWindow() {
        // The parent is read from the group on each attach, so the node follows whatever parent
        // the group has now.
        this.parent = focusViewGroup.mParentMrnFVG;

        printDevLog(" onAttachedToWindow...");
        // 检查父级节点状态
        if (parent == null || parent.nodeRole == null) {
            printDevLog(" onAttachedToWindow No parent found, abort");
            return;
        }

        // An existing focus under the parent takes priority over stored or default focus.
        if (FocusHelper.hasChildFocus(parent)) {
            // 目前已有有效焦点；跳过
            printDevLog(" onAttachedToWindow Parent already has valid focus, skip");
            return;
        }

        // 检查父级节点状态
        if (parent.nodeRole.hasStoredFocus()) {
            printDevLog(" onAttachedToWindow " + "id:" + getId() + " lastId:" + getLastManualFocusIdFromParent() + " key:" + getStableId() + " lastKey:" + getLastManualFocusStableIdFromParent());
            // Only the child named by the parent's record requests focus; other children do
            // nothing here.
            if (currentNodeIsLastManualFocusView()) {
                printDevLog(" onAttachedToWindow Found stored focus match, restoring focus");
                requestFocus();
            }
        } else if (focusViewGroup.hasDefaultFocus()) {
            printDevLog(" onAttachedToWindow No stored focus, requesting default focus");
            focusViewGroup.requestDefaultFocus();
        }
    }

    protected void onDetachedFromWindow() {
        // Any detach clears the shared pressed set for every node, so a press on a detached node
        // cannot linger in it.
        if (!activeTouchId.isEmpty()) {
            activeTouchId.clear();
        }
        this.parent = focusViewGroup.mParentMrnFVG;
    }

    //////////////////// 其他方法  ////////////////////////////

    protected abstract boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect);

    public MrnKeyViewGroup getFocusViewGroup() {
        return focusViewGroup;
    }

    int getId() {
        return focusViewGroup.getId();
    }

    public String getStableId() {
        return focusViewGroup.getStableId();
    }

    /**
     * Nodes without a view id are not logged. The tag combines the subclass tag and the id, for
     * example KVGN-Leaf-12.
     */
    protected void printDevLog(String log) {
        if (getId() == View.NO_ID) {
            return;
        }
        SaLogger.debug("KVGN-" + getLogTag() + "-" + getId(), log);
    }

    protected String getLogTag() {
        return "Base";
    }

}
