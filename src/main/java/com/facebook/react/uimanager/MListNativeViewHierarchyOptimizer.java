package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

/**
 * Maps changes of the {@link ReactShadowNode} hierarchy onto native view operations, which are
 * enqueued on the {@link MListUIViewOperationQueue}.
 */
public class MListNativeViewHierarchyOptimizer {

  private static class NodeIndexPair {

    public final ReactShadowNode node;
    public final int index;

    NodeIndexPair(ReactShadowNode node, int index) {
      this.node = node;
      this.index = index;
    }
  }

  private final MListUIViewOperationQueue uiViewOperationQueue;
  private final MListShadowNodeRegistry shadowNodeRegistry;

  protected MListNativeViewHierarchyOptimizer(
          MListUIViewOperationQueue uiViewOperationQueue, MListShadowNodeRegistry shadowNodeRegistry) {
    this.uiViewOperationQueue = uiViewOperationQueue;
    this.shadowNodeRegistry = shadowNodeRegistry;
  }

  /*
   * Adds {@param node} subtree to native view hierarchy. {@param node} must not be native and it
   * must be eventually attached to native parent.
   */
  private void addNativeSubtree(ReactShadowNode parent,  ReactShadowNode node, int indexToAdd) {
    // A PARENT node keeps its own native children, so only LEAF or NONE nodes may have their
    // subtree spread into parent.
    Assertions.assertCondition(node.getNativeKind() != NativeKind.PARENT);

    for (int i = 0; i < node.getChildCount(); i++) {
      ReactShadowNode child = node.getChildAt(i);
      // A child already attached to a native parent would otherwise be inserted twice.
      Assertions.assertCondition(child.getNativeParent() == null);
      int numberNativeChildrenBeforeAdd = parent.getNativeChildCount();
      if (child.getNativeKind() == NativeKind.NONE) {
        addChildSubtree(parent, child, indexToAdd);
      } else {
        addNativeChild(parent, child, indexToAdd);
      }
      // Advance by the number of native children actually added, not by one. A NONE child may add
      // zero or several views. For example, if it adds 3, the next sibling lands at indexToAdd +
      // 3.
      indexToAdd += parent.getNativeChildCount() - numberNativeChildrenBeforeAdd;
    }
  }

  /*
   * Inserts {@param nativeChild} into native hierarchy of {@param parent} at position {@param
   * indexToAdd}. If {@param nativeChild} does not manage its own native children, its subtree is
   * attached to {@param parent} right after it.
   */
  private void addNativeChild(
      ReactShadowNode parent,
      ReactShadowNode nativeChild,
      int indexToAdd) {
    // The shadow tree and the enqueued operation use the same index, so both hierarchies stay in
    // the same order.
    parent.addNativeChildAt(nativeChild, indexToAdd);
    uiViewOperationQueue.t0(parent.getReactTag(),
      null,
      new ViewAtIndex[] {
        new ViewAtIndex(nativeChild.getReactTag(), indexToAdd)
        }
      );
    if (nativeChild.getNativeKind() != NativeKind.PARENT) {
      // A non-PARENT native child cannot host views, so its subtree goes into parent right after
      // it, starting at indexToAdd + 1.
      addNativeSubtree(parent, nativeChild, indexToAdd + 1);
    }
  }

  /**
   * This only updates the shadow tree and enqueues no view operation. Any exception is logged and
   * not rethrown, so the caller continues.
   */
  private void addNativeChildSafely(
              ReactShadowNode parent,
              ReactShadowNode nativeChild,
              int indexToAdd){
    try{
      parent.addNativeChildAt(nativeChild, indexToAdd);
    } catch (Throwable e){
      FLog.i("[MListNativeViewHierarchyOptimizer@addNativeChildNodeSync] ","e: "+e);
    }
  }

  /**
   * Enqueues a screen layout update for the given node using its current screen position.
   */
  private void updateScreenLayout(
          ReactShadowNode nativeViewHierarchyOptimizer,
          View theView) {

    ReactShadowNode nativeParent = nativeViewHierarchyOptimizer.getParent();

    int nativeX = nativeViewHierarchyOptimizer.getScreenX();

    int nativeY = nativeViewHierarchyOptimizer.getScreenY();

    dispatchScreenLayout(nativeViewHierarchyOptimizer, nativeX, nativeY, theView);

  }

  /*
   * Enqueues the layout update of the node with the given position and its screen size.
   */
  private void dispatchScreenLayout(
          ReactShadowNode nativeViewHierarchyOptimizer,
          int nativeX,
          int nativeY,
          @Nullable  View parentView) {

    int rootTag = nativeViewHierarchyOptimizer.getRootTag();
    int reactTag = nativeViewHierarchyOptimizer.getReactTag();
    uiViewOperationQueue.y0(
            rootTag,
            reactTag,
            nativeX,
            nativeY,
            nativeViewHierarchyOptimizer.getScreenWidth(),
            nativeViewHierarchyOptimizer.getScreenHeight(),
            parentView);

  }

  /*
   * Starting with {@param node} walks up the hierarchy as long as nodes are nonnative.
   * @return node representing native parent and index at which {@param node} should be attached.
   * If a node without parent is reached before a native one, {@code null} is returned.
   */
  private @Nullable NodeIndexPair findNativeParentAndIndex(ReactShadowNode node, int index) {
    ReactShadowNode _node = node;
    while (_node.getNativeKind() != NativeKind.PARENT) {
      ReactShadowNode parent = _node.getParent();
      if (parent == null) {
        return null;
      } else {
        // A LEAF occupies one native slot itself, so its children start one past it. For example,
        // a LEAF at offset 2 in its parent with index 0 gives 0 + 1 + 2 = 3.
        index +=
            (_node.getNativeKind() == NativeKind.LEAF ? 1 : 0) + parent.getNativeOffsetForChild(_node);
        _node = parent;
      }
    }
    return new NodeIndexPair(_node, index);
  }

  /*
   * Attach {@param childNode} to native hierarchy as a child of {@param parentNode} at index {@param
   * indexToAdd}. This will eventually cause insert Android native view into the hierarchy.
   */
  void attachChildAt(ReactShadowNode parentNode, ReactShadowNode childNode, int indexToAdd) {
    // indexToAdd must be a valid child position of parentNode. The native offset is taken for the
    // node currently at that position.
    int nativeOffsetIndex = parentNode.getNativeOffsetForChild(parentNode.getChildAt(indexToAdd));
   if (parentNode.getNativeKind() != NativeKind.PARENT) {
      NodeIndexPair nativeParentAndIndex = findNativeParentAndIndex(parentNode, nativeOffsetIndex);
      // There is no native ancestor, so nothing is attached and nothing is enqueued.
      if (nativeParentAndIndex == null) {
        return;
      }
      parentNode = nativeParentAndIndex.node;
     nativeOffsetIndex = nativeParentAndIndex.index;
    }
    if (childNode.getNativeKind() != NativeKind.NONE) {
      addNativeChild(parentNode, childNode, nativeOffsetIndex);
    } else {
      addChildSubtree(parentNode, childNode, nativeOffsetIndex);
    }
  }

  /**
   * Marks the node as layout only when it is an "RCTView" whose props allow it to be collapsed.
   */
  public void updateIsLayoutOnly(
      ReactShadowNode shadowViewNode,
      ThemedReactContext context,
      @Nullable ReactStylesDiffMap props) {
    // Only "RCTView" can be collapsed. Any other view class is never layout only.
    boolean isLayoutOnly =
        shadowViewNode.getViewClass().equals("RCTView") && NativeViewHierarchyOptimizer.isLayoutOnlyAndCollapsable(props);
    shadowViewNode.setIsLayoutOnly(isLayoutOnly);
  }

  public void addChildrenFromTags(ReactShadowNode shadowViewNode,ReadableArray mChildrenTags) {
    for (int i = 0; i < mChildrenTags.size(); i++) {
      // The position i in the tag array becomes the native index. Shadow nodes are updated, but no
      // view operations are enqueued.
      ReactShadowNode childShadowNode = shadowNodeRegistry.getNode(mChildrenTags.getInt(i));
      insertNativeChild(
              shadowViewNode,
              childShadowNode,
              i);
    }
  }

  private void insertNativeChild(
      ReactShadowNode parentShadowNode,
      ReactShadowNode childShadowNode,
      int mChildIndex
      ) {
    addNativeChildSafely(
            parentShadowNode,
            childShadowNode,
            mChildIndex);
  }

  private void addChildSubtree(ReactShadowNode parentShadowNode,ReactShadowNode child, int indexToAdd) {
      addNativeSubtree(parentShadowNode, child, indexToAdd);
  }

  /*
   * Enqueues adding each of {@param subViews} to {@param toView} at its position in the list.
   */
  public void addChildViews(String theModuleId,
                            View toView,
                            ArrayList<View> subViews){
         // Views are enqueued in list order, each at its list position, so the indices assume
         // toView starts with the same layout.
         for (int i = 0; i < subViews.size(); i++) {
           View aSubView = subViews.get(i);
           addViewAtIndex(
                   theModuleId,
                   toView,
                   aSubView,
                   i);
         }
  }

  void removeFromHierarchy(ReactShadowNode nativeViewHierarchyOptimizer) {
    ReactShadowNode nativeParent = nativeViewHierarchyOptimizer.getNativeParent();
    if (nativeParent != null) {
      // The native index is read before removal, and the same index is sent in the operation.
      int indexOfChild = nativeParent.indexOfNativeChild(nativeViewHierarchyOptimizer);
      nativeParent.removeNativeChildAt(indexOfChild);
      uiViewOperationQueue.t0(nativeParent.getReactTag(), new int[] {indexOfChild}, null);
    }
    ReactShadowNode nodeToDelete = nativeViewHierarchyOptimizer.getParent();
    if (nodeToDelete != null) {
      int indexOfNodeToDelete = nodeToDelete.indexOf(nativeViewHierarchyOptimizer);
      // -1 means the node is not among its parent's children, so nothing is removed.
      if (indexOfNodeToDelete != -1) {
        nodeToDelete.removeChildAt(indexOfNodeToDelete);
      }

    }

  }

  public void updateProps(
      int reactTag, String className, @Nullable ReactStylesDiffMap props, View view, Object extraData) {
    uiViewOperationQueue.p0(reactTag, className, props, view, extraData);
  }
  public View createView(
      ThemedReactContext context, int RootTag, String viewName) {
    // The view is created without initial props.
    return uiViewOperationQueue.q0(context, RootTag, viewName, null ,null);
  }


  private void addViewWithExtra(String name, View parent, View child, int index) {
    uiViewOperationQueue.u0(name, parent, null, new ViewAtIndexExtra[] {new ViewAtIndexExtra(child,index)},null,null);
  }

  private void addViewAtIndex(String name, View parent, View child, int indexToAdd) {
    addViewWithExtra( name, parent, child, indexToAdd);
  }

  public void dropView(View view) {
    uiViewOperationQueue.r0(view);
  }
  public View getView(int tag) {
    return uiViewOperationQueue.w0(tag);
  }

  public void updateNodeScreenLayout(ReactShadowNode shadowViewNode, View view) {
    updateScreenLayout(shadowViewNode, view);
  }

}
