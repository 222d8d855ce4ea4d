/*
 * Keeps the shadow tree's layout-only nodes viewless while sending every other change to
 * TurboNativeViewHierarchyManager. A node's native index counts the views made by its earlier
 * siblings, including the views of a layout-only sibling's descendants. A child placed under a
 * parent that cannot hold views goes up to the nearest PARENT ancestor, with its index shifted to
 * match. A layout-only node that gets props needing a view is turned into a real view by
 * transitionLayoutOnlyViewToNativeView. The shadow tree must already show each change before these
 * methods run, because they read its children, native children and offsets.
 */
package com.meituan.android.mrn.component.list.turbo.uimanager;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.NativeKind;
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ShadowNodeRegistry;
import com.facebook.react.uimanager.ViewAtIndex;

/**
 * Maps changes of the turbo list's shadow tree onto its native views at once, through the
 * {@link TurboNativeViewHierarchyManager}: layout-only nodes have no view, so their children go
 * into the nearest native ancestor and their offsets are added to their children's.
 */
public class TurboNativeViewHierarchyOptimizer {

  /**
   * A native PARENT ancestor and the index among its native children where a view goes.
   */
  private static class NodeIndexPair {
    final ReactShadowNode node;
    final int index;

    NodeIndexPair(ReactShadowNode node, int index) {
      this.node = node;
      this.index = index;
    }
  }

  private final ShadowNodeRegistry shadowNodeRegistry;
  private final TurboNativeViewHierarchyManager viewHierarchyManager;

  public TurboNativeViewHierarchyOptimizer(ShadowNodeRegistry shadowNodeRegistry,
      TurboNativeViewHierarchyManager viewHierarchyManager) {
    this.shadowNodeRegistry = shadowNodeRegistry;
    this.viewHierarchyManager = viewHierarchyManager;
  }

  /** Lays out the node's view in its native parent, adding the offsets of layout-only parents. */
  public void handleUpdateLayout(int parentTag, int tag, int x, int y, int width, int height) {
    ReactShadowNode node = shadowNodeRegistry.getNode(tag);
    // A layout-only node has no view to lay out, so it is skipped; its descendants add its offset
    // instead.
    if (node != null && node.isLayoutOnly()) {
      return;
    }
    ReactShadowNode parent = node == null ? null : node.getParent();
    // Each layout-only ancestor's screen position is added. For example, a child at (5,5) under a
    // layout-only parent at screen (10,20) is laid out at (15,25) in the grandparent.
    while (parent != null && parent.isLayoutOnly()) {
      x += parent.getScreenX();
      y += parent.getScreenY();
      parent = parent.getParent();
    }
    // If the node is unknown or no native ancestor is found, the caller's parentTag is used.
    viewHierarchyManager.updateLayout(parent == null ? parentTag : parent.getReactTag(), tag, x, y, width, height);
  }

  public void handleManageChildren(ReactShadowNode parent, int[] indicesToRemove, int[] tagsToRemove,
      ViewAtIndex[] viewsToAdd, int[] tagsToDelete) {
    // A removed tag is deleted only if it is also in tagsToDelete. Otherwise its view is only
    // detached and can be added again.
    for (int tagToRemove : tagsToRemove) {
      boolean delete = false;
      for (int tagToDelete : tagsToDelete) {
        if (tagToDelete == tagToRemove) {
          delete = true;
          break;
        }
      }
      ReactShadowNode nodeToRemove = shadowNodeRegistry.getNode(tagToRemove);
      if (nodeToRemove != null) {
        removeNodeFromParent(nodeToRemove, delete);
      }
    }
    // addNodeToNode reads parent.getChildAt(mIndex), so the shadow parent must already hold the
    // new child at that index.
    for (ViewAtIndex toAdd : viewsToAdd) {
      addNodeToNode(parent, shadowNodeRegistry.getNode(toAdd.mTag), toAdd.mIndex);
    }
  }

  /** Props reach the view; a layout-only node whose new props need a view gets one. */
  public void handleUpdateView(ReactShadowNode node, ReactStylesDiffMap props) {
    // While the new props can still be collapsed, the node stays viewless and the props reach no
    // view.
    if (node.isLayoutOnly() && !NativeViewHierarchyOptimizer.isLayoutOnlyAndCollapsable(props)) {
      transitionLayoutOnlyViewToNativeView(node, props);
    } else if (!node.isLayoutOnly()) {
      viewHierarchyManager.updateProperties(node.getReactTag(), props);
    }
  }

  /** Takes the node's view (or, for a layout-only node, its children's views) out of its native parent. */
  public void removeNodeFromParent(ReactShadowNode nodeToRemove, boolean shouldDelete) {
    ReactShadowNode nativeParent = nodeToRemove.getNativeParent();
    if (nativeParent != null) {
      // The native index is looked up before removal, and the manager gets the same index.
      int index = nativeParent.indexOfNativeChild(nodeToRemove);
      nativeParent.removeNativeChildAt(index);
      viewHierarchyManager.manageChildren(nativeParent.getReactTag(), new int[] {index}, null,
          shouldDelete ? new int[] {nodeToRemove.getReactTag()} : null);
    } else {
      // A node with no native parent holds no view itself, so the views of its descendants are
      // removed instead.
      for (int i = nodeToRemove.getChildCount() - 1; i >= 0; i--) {
        removeNodeFromParent(nodeToRemove.getChildAt(i), shouldDelete);
      }
    }
  }

  /** Gives a layout-only node a view of its own, in place of its children's views in its native parent. */
  public void transitionLayoutOnlyViewToNativeView(ReactShadowNode node, @Nullable ReactStylesDiffMap props) {
    ReactShadowNode parent = node.getParent();
    // A node without a shadow parent only has its flag cleared; no view is created for it here.
    if (parent == null) {
      node.setIsLayoutOnly(false);
      return;
    }
    int childIndex = parent.indexOf(node);
    parent.removeChildAt(childIndex);
    // The views of the node's descendants leave the native parent but are not deleted, because
    // they are attached again under the new view.
    removeNodeFromParent(node, false);
    // The flag must be cleared before addNodeToNode, so the node's native kind is no longer NONE
    // and it is added as a view.
    node.setIsLayoutOnly(false);
    viewHierarchyManager.createView(node.getReactTag(), node.getViewClass(), node.getRootTag(), null);
    if (props != null) {
      viewHierarchyManager.updateProperties(node.getReactTag(), props);
    }
    parent.addChildAt(node, childIndex);
    addNodeToNode(parent, node, childIndex);
    for (int i = 0; i < node.getChildCount(); i++) {
      addNodeToNode(node, node.getChildAt(i), i);
    }
  }

  private void addNodeToNode(ReactShadowNode parent, ReactShadowNode child, int index) {
    // The native index counts the native views made by the siblings before this child.
    int indexInNativeChildren = parent.getNativeOffsetForChild(parent.getChildAt(index));
    // A NONE or LEAF parent cannot hold views, so the nearest PARENT ancestor and the shifted
    // index are used.
    if (parent.getNativeKind() != NativeKind.PARENT) {
      NodeIndexPair result = walkUpUntilNativeKindIsParent(parent, indexInNativeChildren);
      // If there is no PARENT ancestor, nothing is attached.
      if (result == null) {
        return;
      }
      parent = result.node;
      indexInNativeChildren = result.index;
    }
    if (child.getNativeKind() != NativeKind.NONE) {
      addNativeChild(parent, child, indexInNativeChildren);
    } else {
      addGrandchildren(parent, child, indexInNativeChildren);
    }
  }

  private @Nullable NodeIndexPair walkUpUntilNativeKindIsParent(ReactShadowNode node, int indexInNativeChildren) {
    while (node.getNativeKind() != NativeKind.PARENT) {
      ReactShadowNode parent = node.getParent();
      if (parent == null) {
        return null;
      }
      // Each step up adds the node's offset in its parent, plus 1 for a LEAF, whose own view comes
      // before its children's. For example, a layout-only node at offset 2 with index 1 inside
      // gives index 3.
      indexInNativeChildren += (node.getNativeKind() == NativeKind.LEAF ? 1 : 0)
          + parent.getNativeOffsetForChild(node);
      node = parent;
    }
    return new NodeIndexPair(node, indexInNativeChildren);
  }

  private void addNativeChild(ReactShadowNode parent, ReactShadowNode child, int index) {
    parent.addNativeChildAt(child, index);
    viewHierarchyManager.manageChildren(parent.getReactTag(), null,
        new ViewAtIndex[] {new ViewAtIndex(child.getReactTag(), index)}, null);
    if (child.getNativeKind() != NativeKind.PARENT) {
      // A LEAF child's descendants become siblings of it, placed right after it in the same native
      // parent.
      addGrandchildren(parent, child, index + 1);
    }
  }

  private void addGrandchildren(ReactShadowNode nativeParent, ReactShadowNode child, int index) {
    for (int i = 0; i < child.getChildCount(); i++) {
      ReactShadowNode grandchild = child.getChildAt(i);
      // Grandchildren that are already attached are skipped, so no view is added twice.
      if (grandchild.getNativeParent() != null) {
        continue;
      }
      int before = nativeParent.getNativeChildCount();
      if (grandchild.getNativeKind() == NativeKind.NONE) {
        addGrandchildren(nativeParent, grandchild, index);
      } else {
        addNativeChild(nativeParent, grandchild, index);
      }
      // The index moves on by as many views as this step added, which for a NONE grandchild can be
      // zero or several.
      index += nativeParent.getNativeChildCount() - before;
    }
  }
}
