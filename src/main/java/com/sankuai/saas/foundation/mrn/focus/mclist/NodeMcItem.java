/*
 * Focus node for one item of a sectioned list. On attach it links itself to the enclosing list
 * node and looks up its own adapter position. It then shows itself as focused only if that
 * position equals the list's focus position. A touch hands focus to the list through
 * callFocusFromItem and then refreshes this item's own state. Key events and focus requests into
 * descendants are not handled here and return false.
 */
package com.sankuai.saas.foundation.mrn.focus.mclist;

import android.graphics.Rect;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.node.adapter.DisplayNodeContainer;
import com.sankuai.saas.foundation.mrn.focus.FocusHelper;
import com.sankuai.saas.foundation.mrn.focus.MrnKeyViewGroup;
import com.sankuai.saas.foundation.mrn.focus.NodeBase;

/**
 * McItem角色
 */
public class NodeMcItem extends NodeBase {

    public static final String ROLE_NAME = "McItem";

    /**
     * Set by bindParent. It is null when the parent node's role is not NodeMcList, which makes
     * refreshFocusState and touchRequestFocus do nothing.
     */
    private NodeMcList mcListNode;

    /**
     * 当前条目在列表中的位置
     */
    private int myPosition = RecyclerView.NO_POSITION;

    public NodeMcItem(MrnKeyViewGroup focusViewGroup, NodeBase parent) {
        super(focusViewGroup, parent);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Always reports that no descendant took focus, so a focus request routed into this item
        // ends without moving focus.
        return false;
    }

    @Override
    protected String getLogTag() {
        return ROLE_NAME;
    }

    @Override
    protected void onAttachedToWindow() {
        // 绑定parent关系
        parent = focusViewGroup.getParentMrnFVG();

        // Any exception from binding is logged and swallowed, leaving whatever parent link and
        // position were set before it.
        try {
            // 绑定父节点McList
            bindParent();

            // 绑定当前条目位置
            bindPosition();

            // 刷新焦点状态
            refreshFocusState();
        } catch (Exception error) {
            printDevLog("Error in onAttachedToWindow: " + error.getMessage());
        }
    }

    /**
     * 绑定父节点McList
     */
    private void bindParent() {
        if (parent != null && parent.nodeRole instanceof NodeMcList) {
            this.mcListNode = (NodeMcList) parent.nodeRole;
            printDevLog("bindParent: success");
        } else {
            this.mcListNode = null;
            printDevLog("bindParent: failed - parent is not FocusNodeMcList");
        }
    }

    /**
     * 绑定当前条目位置
     */
    private boolean bindPosition() {
        // Both ancestors are needed: the list supplies getChildAdapterPosition, and the item view
        // is what gets passed to it.
        PageContainerRecyclerView recycler = FocusHelper.findParent(focusViewGroup, PageContainerRecyclerView.class);
        if (recycler == null) {
            myPosition = RecyclerView.NO_POSITION;
            printDevLog("bindPosition: failed - recycler is null");
            return false;
        }

        DisplayNodeContainer itemView = FocusHelper.findParent(focusViewGroup, DisplayNodeContainer.class);
        if (itemView == null) {
            myPosition = RecyclerView.NO_POSITION;
            printDevLog("bindPosition: failed - itemView is null");
            return false;
        }

        // Looked up on every call, because the list can rebind the same view to another position.
        int adapterPosition = recycler.getChildAdapterPosition(itemView);

        // Each failure resets myPosition to NO_POSITION so that a stale position from an earlier
        // binding is not used.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            printDevLog("bindPosition: invalid position");
            myPosition = RecyclerView.NO_POSITION;
            return false;
        }

        if (adapterPosition != myPosition) {
            myPosition = adapterPosition;
            printDevLog("bindPosition: position=" + myPosition);
        }
        return true;
    }

    /**
     * 刷新焦点状态
     */
    void refreshFocusState() {
        // Re-reads the position first. If the position or the list node is unavailable, the focus
        // display is left unchanged.
        if(!bindPosition()) {
            return;
        }

        if(mcListNode == null) {
            return;
        }

        // Example: with list focus at 3, the item bound to position 3 is shown focused and every
        // other item that refreshes is shown unfocused.
        boolean isFocused = (myPosition == mcListNode.getFocus());
        printDevLog("refreshFocusState: myPosition=" + myPosition + " focusPosition:" + mcListNode.getFocus());
        focusViewGroup.handleFocusChange(isFocused);
    }

    @Override
    protected boolean executeKeyEvent(KeyEvent keyEvent) {
        // McItem不直接处理按键
        return false;
    }

    @Override
    public void touchRequestFocus() {
        // A negative position covers NO_POSITION, so an unbound item ignores touches.
        if (mcListNode == null || myPosition < 0) {
            return;
        }
        printDevLog("touchRequestFocus at position: " + myPosition);
        // 通知父节点将焦点移至本条目
        mcListNode.callFocusFromItem(myPosition);

        // Refreshes at once so this item shows focus without waiting for another refresh.
        refreshFocusState();
    }

    /**
     * 获取条目位置
     */
    public int getPosition() {
        return myPosition;
    }
}
