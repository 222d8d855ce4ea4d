// Stand-in for React Native's UI manager: the rule telling whether a view's props let it be
// collapsed into a layout-only node (no view of its own), and the shadow tree's changes passed on
// to the operation queue as they come (this stand-in collapses no views).
package com.facebook.react.uimanager;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Passes each shadow tree change straight to the operation queue as one operation; the static
 * check allows collapse only when every prop is layout-only and collapsable is not false.
 */
public class NativeViewHierarchyOptimizer {

    private static final Set<String> LAYOUT_ONLY_PROPS = new HashSet<>(Arrays.asList(
            "alignSelf", "alignItems", "collapsable", "flex", "flexBasis", "flexDirection", "flexGrow",
            "flexShrink", "flexWrap", "justifyContent", "alignContent", "display", "position", "right",
            "top", "bottom", "left", "start", "end", "width", "height", "minWidth", "maxWidth",
            "minHeight", "maxHeight", "margin", "marginVertical", "marginHorizontal", "marginLeft",
            "marginRight", "marginTop", "marginBottom", "marginStart", "marginEnd", "padding",
            "paddingVertical", "paddingHorizontal", "paddingLeft", "paddingRight", "paddingTop",
            "paddingBottom", "paddingStart", "paddingEnd", "aspectRatio", "pointerEvents"));

    public static boolean isLayoutOnlyAndCollapsable(ReactStylesDiffMap props) {
        if (props == null) {
            return true;
        }
        if (props.hasKey("collapsable") && !props.isNull("collapsable")
                && !props.mBackingMap.getBoolean("collapsable")) {
            return false;
        }
        ReadableMapKeySetIterator keys = props.mBackingMap.keySetIterator();
        while (keys.hasNextKey()) {
            // Any other key rules out collapse here, unlike React Native, which also accepts some
            // props at neutral values, such as opacity 1.
            if (!LAYOUT_ONLY_PROPS.contains(keys.nextKey())) {
                return false;
            }
        }
        return true;
    }

    private final UIViewOperationQueue mUIViewOperationQueue;

    public NativeViewHierarchyOptimizer(UIViewOperationQueue uiViewOperationQueue, ShadowNodeRegistry shadowNodeRegistry) {
        mUIViewOperationQueue = uiViewOperationQueue;
    }

    public void handleCreateView(ReactShadowNode node, ThemedReactContext themedContext, @Nullable ReactStylesDiffMap initialProps) {
        mUIViewOperationQueue.enqueueCreateView(themedContext, node.getReactTag(), node.getViewClass(), initialProps);
    }

    public void handleForceViewToBeNonLayoutOnly(ReactShadowNode node) {
        node.setIsLayoutOnly(false);
    }

    public void handleUpdateView(ReactShadowNode node, String className, ReactStylesDiffMap props) {
        mUIViewOperationQueue.enqueueUpdateProperties(node.getReactTag(), className, props);
    }

    public void handleManageChildren(ReactShadowNode nodeToManage, int[] indicesToRemove, int[] tagsToRemove, ViewAtIndex[] viewsToAdd, int[] tagsToDelete) {
        mUIViewOperationQueue.enqueueManageChildren(nodeToManage.getReactTag(), indicesToRemove, viewsToAdd, tagsToDelete);
    }

    public void handleSetChildren(ReactShadowNode nodeToManage, ReadableArray childrenTags) {
        mUIViewOperationQueue.enqueueSetChildren(nodeToManage.getReactTag(), childrenTags);
    }

    public void handleUpdateLayout(ReactShadowNode node) {
        ReactShadowNode parent = node.getParent();
        mUIViewOperationQueue.enqueueUpdateLayout(parent == null ? node.getRootTag() : parent.getReactTag(), node.getReactTag(),
                node.getScreenX(), node.getScreenY(), node.getScreenWidth(), node.getScreenHeight(), 0);
    }

    public static void handleRemoveNode(ReactShadowNode node) {
        node.removeAllNativeChildren();
    }

    /** Nothing is held back between batches here. */
    public void onBatchComplete() {
    }
}
