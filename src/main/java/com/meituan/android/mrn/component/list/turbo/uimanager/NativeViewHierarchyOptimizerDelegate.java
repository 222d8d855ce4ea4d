/*
 * Adapts React Native's hierarchy optimizer callbacks onto a TurboNativeViewHierarchyOptimizer
 * held in a field. Three callbacks work through that optimizer: forcing a node to be
 * non-layout-only, managing children and updating a view. Creating views, setting children,
 * updating layout and completing a batch all throw IllegalStateException. Any caller must
 * therefore reach these four paths through some other route.
 */
package com.meituan.android.mrn.component.list.turbo.uimanager;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewAtIndex;

/**
 * Forwards the supported optimizer callbacks to a {@link TurboNativeViewHierarchyOptimizer};
 * the remaining ones are not supported.
 */
public class NativeViewHierarchyOptimizerDelegate extends NativeViewHierarchyOptimizer {

  TurboNativeViewHierarchyOptimizer optimizer;

  public NativeViewHierarchyOptimizerDelegate(final TurboNativeViewHierarchyOptimizer optimizer) {
    // No collaborators are passed to the superclass; each override either works through optimizer
    // or throws.
    super(null, null);
    this.optimizer = optimizer;
  }

  @Override
  public void handleForceViewToBeNonLayoutOnly(ReactShadowNode node) {
    // Only a layout-only node is transitioned, with null as the second argument; a node that is
    // not layout-only is left untouched.
    if (node.isLayoutOnly()) {
      optimizer.transitionLayoutOnlyViewToNativeView(node, null);
    }
  }

  @Override
  public void handleCreateView(ReactShadowNode node, ThemedReactContext themedContext, @Nullable ReactStylesDiffMap initialProps) {
    throw new IllegalStateException("Stub!!!");
  }

  @Override
  public void handleManageChildren(ReactShadowNode parent, int[] indicesToRemove, int[] tagsToRemove, ViewAtIndex[] viewsToAdd, int[] tagsToDelete) {
    optimizer.handleManageChildren(parent, indicesToRemove, tagsToRemove, viewsToAdd, tagsToDelete);
  }

  @Override
  public void handleSetChildren(ReactShadowNode node, ReadableArray children) {
    throw new IllegalStateException("Stub!!!");
  }

  @Override
  public void handleUpdateLayout(ReactShadowNode node) {
    throw new IllegalStateException("Stub!!!");
  }

  @Override
  public void handleUpdateView(ReactShadowNode node, String CommandId, ReactStylesDiffMap props) {
    // The String argument is not forwarded; only the node and the props diff reach the optimizer.
    optimizer.handleUpdateView(node, props);
  }

  @Override
  public void onBatchComplete() {
    throw new IllegalStateException("Stub!!!");
  }
}
