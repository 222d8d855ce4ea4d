/*
 * Wraps another UIViewOperationQueue: each overridden queue method forwards straight to the
 * delegate F, so enqueuing, batching and frame callbacks all act on the delegate rather than on
 * the superclass state, which is built from nulls and zero. Alongside that it offers direct,
 * non-queued view operations (p0 through y0) that call an MListNativeViewHierarchyManager G built
 * over the delegate's hierarchy manager. y0 records each laid-out tag in the ordered set H, and s0
 * later drains H, handing each root view's FsTimeLogger the view and G. Tags recorded by y0
 * therefore reach that logger only once s0 runs.
 */
package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.log.IReactFsTimeLogger;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import java.util.LinkedHashSet;
import java.util.Map;

public class MListUIViewOperationQueue extends UIViewOperationQueue {
  private final MListNativeViewHierarchyManager G;
  private UIViewOperationQueue F;

  // 布局已更新、待通过 FsTimeLogger 上报的 viewTag
  private LinkedHashSet<Integer> H = new LinkedHashSet<>();

  /**
   * delegate must be non-null, because getNativeViewHierarchyManager() is called on it during
   * construction and a null delegate throws NullPointerException here.
   */
  public MListUIViewOperationQueue(UIViewOperationQueue delegate) {
    super(null, null, 0);
    this.F = delegate;
    // G is built on the delegate's manager, the same one that getNativeViewHierarchyManager() returns below.
    G = new MListNativeViewHierarchyManager(delegate.getNativeViewHierarchyManager());
  }

  /**
   * Creates the view at once through G instead of queueing it; enqueueCreateView below goes
   * through the delegate's queue instead.
   */
  public View q0(
      ThemedReactContext themedReactContext,
      int viewTag,
      String className,
      @Nullable ReactStylesDiffMap props,
      Object tagExtraData) {
    return G.createView(
        themedReactContext, viewTag, className, props, tagExtraData);
  }

  /**
   * Walks H in insertion order and resolves each tag through G; tags whose view is null or is not
   * a ReactRootView are skipped. For example, with H = {5, 12} where only 5 is a root view, d is
   * called once for view 5, and H ends up empty.
   */
  public void s0() {
    if (H != null && H.size() > 0) {
      for (Integer pendingViewTag : H) {
        final int viewTag = pendingViewTag.intValue();
        final View view = G.resolveView(viewTag);
        if (view != null && view instanceof ReactRootView) {
          IReactFsTimeLogger logger = ((ReactRootView) view).getFsTimeLogger();
          if (logger != null) {
            logger.d(view, G);
          }
        }
      }
      // Clearing after the loop, not inside it, avoids changing the set while it is being
      // iterated, which would throw ConcurrentModificationException; skipped tags are dropped here
      // too.
      H.clear();
    }
  }

  /**
   * Turns tag-based children into view-based ones before calling manageChildren, with null for
   * both tag arrays. For example, viewsToAdd [{mTag 7, mIndex 0}] becomes extras [{view of tag 7,
   * 0}]; a null viewsToAdd leaves extras null.
   */
  public void t0(
      int viewTag,
      @Nullable int[] indexesToRemove,
      @Nullable ViewAtIndex[] viewsToAdd) {

    View view = G.resolveView(viewTag);
    // The manager returned for viewTag is dereferenced without a check, so viewTag must already
    // have a registered view manager.
    String className = G.resolveViewManager(viewTag).getName();

    ViewAtIndexExtra[] extras = null;
    if (viewsToAdd != null) {
      extras = new ViewAtIndexExtra[viewsToAdd.length];
      for (int i = 0; i < viewsToAdd.length; i++) {
        ViewAtIndex item = viewsToAdd[i];
        // A tag G cannot resolve yields a null child, which is still wrapped and passed on.
        View child = G.resolveView(item.mTag);

        ViewAtIndexExtra extra = new ViewAtIndexExtra(child, item.mIndex);
        extras[i] = extra;
      }
    }

    G.manageChildren(
        className,
        view,
        indexesToRemove,
        extras,
        null,
        null);
  }

  /**
   * The layout itself is applied with parentTag; tag is used only for the H record and for the
   * root-view check below.
   */
  public void y0(
      final int tag,
      final int parentTag,
      final int x,
      final int y,
      final int width,
      final int height,
      View viewToMeasure) {
    G.updateLayout(
        parentTag,
        x,
        y,
        width,
        height,
        viewToMeasure);
    // H is a set, so several layouts of one tag before the next s0 leave a single entry.
    H.add(tag);

    // Besides the deferred call in s0, a root view's logger also gets an immediate g call with
    // parentTag and G.
    final View view = G.resolveView(tag);
    if (view != null && view instanceof ReactRootView) {
      IReactFsTimeLogger logger = ((ReactRootView) view).getFsTimeLogger();
      if (logger != null) {
        logger.g(parentTag, G);
      }
    }
  }

  public void p0(int tag, String className, @Nullable ReactStylesDiffMap props, View view, Object tagExtraData) {
    G.updateProperties(tag, className, props, view, tagExtraData);
  }

  /**
   * Drops a view given as an object; v0 below does the same given a tag.
   */
  public void r0(View view) {
    G.dropView(view);
  }

  /**
   * Same as t0 except that the caller supplies already-resolved views and may pass the tag arrays.
   */
  public void u0(
      String className,
      View view,
      @Nullable int[] indexesToRemove,
      @Nullable ViewAtIndexExtra[] viewsToAddExtra,
      @Nullable int[] tagsToDelete,
      @Nullable int[] tagsToAdd) {

    G.manageChildren(className, view, indexesToRemove, viewsToAddExtra, tagsToDelete, tagsToAdd);
  }

  public void v0(int viewTag) {
    G.dropView(viewTag);
  }

  /**
   * The result can be null, as the checks in s0 and y0 allow for.
   */
  public View w0(int viewTag) {
    return G.resolveView(viewTag);
  }

  public void x0(int viewTag, Object extraData) {
    G.updateViewExtraData(viewTag, extraData);
  }

  /**
   * This and every override below hand their arguments unchanged to F and return its result, so
   * the pending-operation state lives in the delegate.
   */
  @Override
  public void addRootView(int reactTag, View rootView) {
    F.addRootView(reactTag, rootView);
  }

  @Override
  public void dispatchViewUpdates(int batchId, long commitStartTime, long layoutStartTime) {
    F.dispatchViewUpdates(batchId, commitStartTime, layoutStartTime);
  }

  @Override
  public void enqueueClearJSResponder() {
    F.enqueueClearJSResponder();
  }

  @Override
  public void enqueueConfigureLayoutAnimation(ReadableMap constantsByName, Callback callback) {
    F.enqueueConfigureLayoutAnimation(constantsByName, callback);
  }

  @Override
  public void enqueueCreateView(ThemedReactContext themedContext, int tag, String className, @Nullable ReactStylesDiffMap initialProps) {
    F.enqueueCreateView(themedContext, tag, className, initialProps);
  }

  @Override
  public void enqueueDismissPopupMenu() {
    F.enqueueDismissPopupMenu();
  }

  @Override
  public void enqueueDispatchCommand(int viewReactTag, int viewClassName, @Nullable ReadableArray initialProps) {
    F.enqueueDispatchCommand(viewReactTag, viewClassName, initialProps);
  }

  @Override
  public void enqueueDispatchCommand(int reactTag, String commandId, @Nullable ReadableArray commandArgs) {
    F.enqueueDispatchCommand(reactTag, commandId, commandArgs);
  }

  @Override
  public void enqueueFindTargetForTouch(int tag, float width, float height, Callback success) {
    F.enqueueFindTargetForTouch(tag, width, height, success);
  }

  @Override
  public void enqueueLayoutUpdateFinished(ReactShadowNode cssNode, UIImplementation.LayoutUpdateListener layoutUpdateListener) {
    F.enqueueLayoutUpdateFinished(cssNode, layoutUpdateListener);
  }

  @Override
  public void enqueueManageChildren(int viewTag, @Nullable int[] indicesToRemove, @Nullable ViewAtIndex[] viewsToAdd, @Nullable int[] tagsToDelete) {
    F.enqueueManageChildren(viewTag, indicesToRemove, viewsToAdd, tagsToDelete);
  }

  @Override
  public void enqueueMeasure(int tag, Callback cb) {
    F.enqueueMeasure(tag, cb);
  }

  @Override
  public void enqueueMeasureInWindow(int tag, Callback cb) {
    F.enqueueMeasureInWindow(tag, cb);
  }

  @Override
  public void enqueueOnLayoutEvent(int parentTag, int x, int y, int width, int height) {
    F.enqueueOnLayoutEvent(parentTag, x, y, width, height);
  }

  @Override
  public void enqueueRemoveRootView(int viewTag) {
    F.enqueueRemoveRootView(viewTag);
  }

  @Override
  public void enqueueSendAccessibilityEvent(int parentTag, int clearChildren) {
    F.enqueueSendAccessibilityEvent(parentTag, clearChildren);
  }

  @Override
  public void enqueueSetChildren(int viewTag, ReadableArray properties) {
    F.enqueueSetChildren(viewTag, properties);
  }

  @Override
  public void enqueueSetJSResponder(int parentTag, int tag, boolean animated) {
    F.enqueueSetJSResponder(parentTag, tag, animated);
  }

  @Override
  public void enqueueSetLayoutAnimationEnabled(boolean clear) {
    F.enqueueSetLayoutAnimationEnabled(clear);
  }

  @Override
  public void enqueueShowPopupMenu(int reactTag, ReadableArray commandArgs, Callback onSuccess, Callback onFail) {
    F.enqueueShowPopupMenu(reactTag, commandArgs, onSuccess, onFail);
  }

  @Override
  public void enqueueUIBlock(UIBlock block) {
    F.enqueueUIBlock(block);
  }

  @Override
  protected void enqueueUIOperation(UIViewOperationQueue.UIOperation uiOperation) {
    F.enqueueUIOperation(uiOperation);
  }

  @Override
  public void enqueueUpdateExtraData(int batchId, Object metricsArgBatch) {
    F.enqueueUpdateExtraData(batchId, metricsArgBatch);
  }

  @Override
  public void enqueueUpdateInstanceHandle(int commandId, long executedCommandTime) {
    F.enqueueUpdateInstanceHandle(commandId, executedCommandTime);
  }

  @Override
  public void enqueueUpdateLayout(int parentTag, int x, int y, int width, int height, int tab, int index) {
    F.enqueueUpdateLayout(parentTag, x, y, width, height, tab, index);
  }

  @Override
  public void enqueueUpdateProperties(int parentTag, String nodeName, ReactStylesDiffMap styledDiffMap) {
    F.enqueueUpdateProperties(parentTag, nodeName, styledDiffMap);
  }

  /**
   * Returns the delegate's manager, the same one G wraps, not G itself.
   */
  @Override
  public NativeViewHierarchyManager getNativeViewHierarchyManager() {
    return F.getNativeViewHierarchyManager();
  }

  @Override
  public Map<String, Long> getProfiledBatchPerfCounters() {
    return F.getProfiledBatchPerfCounters();
  }

  @Override
  public boolean isEmpty() {
    return F.isEmpty();
  }

  /**
   * Package-private frame-callback control is forwarded too, so pausing and resuming affect the
   * delegate's frame callback.
   */
  @Override
  void pauseFrameCallback() {
    F.pauseFrameCallback();
  }

  @Override
  public void prependUIBlock(UIBlock uiBlock) {
    F.prependUIBlock(uiBlock);
  }

  @Override
  public void profileNextBatch() {
    F.profileNextBatch();
  }

  @Override
  void resumeFrameCallback() {
    F.resumeFrameCallback();
  }

  @Override
  public void setViewHierarchyUpdateDebugListener(@Nullable NotThreadSafeViewHierarchyUpdateDebugListener listener) {
    // The debug listener is installed on the delegate, so the direct operations through G do not
    // pass through the delegate's queue.
    F.setViewHierarchyUpdateDebugListener(listener);
  }
}
