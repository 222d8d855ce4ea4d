/*
 * Chooses the role object that drives a key view group's focus, and reuses the current one when
 * its class still fits. The role name on the group picks a dedicated class. With no name or an
 * unknown name, a group without children becomes a leaf and one with children becomes a branch.
 * refreshRole checks the fit with isCorrectNodeType and builds a new object only when it fails,
 * passing the old one so stored focus carries over.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.mrn.focus.flatlist.NodeFlatItem;
import com.sankuai.saas.foundation.mrn.focus.flatlist.NodeFlatList;
import com.sankuai.saas.foundation.mrn.focus.input.NodeInputGroup;
import com.sankuai.saas.foundation.mrn.focus.mclist.NodeMcItem;
import com.sankuai.saas.foundation.mrn.focus.mclist.NodeMcList;
import com.sankuai.saas.foundation.mrn.focus.scroll.NodeScroll;

public class NodeRoleHelper {
    /**
     * These names are compared with the group's mNodeRoleName. keyHandler, touchableOpacity and
     * commonAdapter have no case in either switch, so they fall through to the leaf-or-branch
     * choice.
     */
    public interface NodeRole {
        String root = "Root";
        String page = "Page";

        String keyHandler = "KeyHandler";
        String touchableOpacity = "TouchableOpacity";
        String inputGroup = "InputGroup";
        String commonAdapter = "CommonAdapter";
        String mcList = "McList";
        String mcItem = "McItem";
        String flatList = "FlatList";
        String flatItem = "FlatItem";
        String scrollView = "ScrollView";
    }

    /**
     * Returns null for a null view. For example, the name "Page" gives NodePage, and "KeyHandler"
     * with two children gives NodeInternal.
     */
    private static NodeBase createNodeByRole(MrnKeyViewGroup view, NodeBase lastNodeRole) {
        if (view == null) {
            return null;
        }

        String role = view.mNodeRoleName;
        if (TextUtils.isEmpty(role)) {
            if (CollectionUtils.isEmpty(view.mChild)) {
                // 没有配置 role && 子节点为空 推断为内容节点
                return new NodeLeaf(view, lastNodeRole);
            } else {
                // 没有配置 role && 子节点不为空 推断为分支节点
                return new NodeInternal(view, lastNodeRole);
            }
        } else {
            // The string switch matches role names exactly and is case-sensitive.
            switch (role) {
                case NodeRole.inputGroup:
                    return new NodeInputGroup(view, lastNodeRole);
                case NodeRole.page:
                    return new NodePage(view, lastNodeRole);
                case NodeRole.root:
                    return new NodeRoot(view, lastNodeRole);
                case NodeRole.mcItem:
                    return new NodeMcItem(view, lastNodeRole);
                case NodeRole.mcList:
                    return new NodeMcList(view, lastNodeRole);
                case NodeRole.scrollView:
                    return new NodeScroll(view, lastNodeRole);
                case NodeRole.flatList:
                    return new NodeFlatList(view, lastNodeRole);
                case NodeRole.flatItem:
                    return new NodeFlatItem(view, lastNodeRole);
                default:
                    if (CollectionUtils.isEmpty(view.mChild)) {
                        // 未识别的 role && 子节点为空 推断为内容节点
                        return new NodeLeaf(view, lastNodeRole);
                    } else {
                        // 未识别的 role && 子节点不为空 推断为分支节点
                        return new NodeInternal(view, lastNodeRole);
                    }
            }
        }
    }

    /**
     * A group's child set can change, so an unnamed group can switch between leaf and branch. For
     * example, an unnamed leaf that gains a child fails the check and is replaced by a
     * NodeInternal that inherits the old mLastFocusInfo.
     */
    static NodeBase refreshRole(@NonNull MrnKeyViewGroup view, NodeBase lastNodeRole) {
        if (isCorrectNodeType(view, lastNodeRole)) {
            return lastNodeRole;
        }
        return createNodeByRole(view, lastNodeRole);
    }

    /**
     * Must follow createNodeByRole case for case, or refreshRole would keep a wrong type or
     * rebuild the node on every call. Returns false when either argument is null. Because it uses
     * instanceof, a subclass of the expected class also passes.
     */
    static boolean isCorrectNodeType(MrnKeyViewGroup view, NodeBase lastNodeRole) {
        if (view == null || lastNodeRole == null) {
            return false;
        }

        String role = view.mNodeRoleName;
        if (TextUtils.isEmpty(role)) {
            if (CollectionUtils.isEmpty(view.mChild)) {
                // 没有配置 role && 子节点为空 推断为内容节点
                return lastNodeRole instanceof NodeLeaf;
            } else {
                // 没有配置 role && 子节点不为空 推断为分支节点
                return lastNodeRole instanceof NodeInternal;
            }
        } else {
            switch (role) {
                case NodeRole.inputGroup:
                    return lastNodeRole instanceof NodeInputGroup;
                case NodeRole.page:
                    return lastNodeRole instanceof NodePage;
                case NodeRole.root:
                    return lastNodeRole instanceof NodeRoot;
                case NodeRole.mcItem:
                    return lastNodeRole instanceof NodeMcItem;
                case NodeRole.mcList:
                    return lastNodeRole instanceof NodeMcList;
                case NodeRole.scrollView:
                    return lastNodeRole instanceof NodeScroll;
                case NodeRole.flatList:
                    return lastNodeRole instanceof NodeFlatList;
                case NodeRole.flatItem:
                    return lastNodeRole instanceof NodeFlatItem;
                default:
                    if (CollectionUtils.isEmpty(view.mChild)) {
                        // 未识别的 role && 子节点为空 推断为内容节点
                        return lastNodeRole instanceof NodeLeaf;
                    } else {
                        // 未识别的 role && 子节点不为空 推断为分支节点
                        return lastNodeRole instanceof NodeInternal;
                    }
            }
        }
    }
}
