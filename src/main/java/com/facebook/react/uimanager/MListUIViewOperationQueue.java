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

/**
 * Wraps another queue: the overrides below pass each call straight to F, while the extra q0 to y0
 * methods act on G, a hierarchy manager of its own.
 */
public class MListUIViewOperationQueue extends UIViewOperationQueue {
  private final MListNativeViewHierarchyManager G;
  private UIViewOperationQueue F;

  // 布局已更新、待通过 FsTimeLogger 上报的 viewTag
  private LinkedHashSet<Integer> H = new LinkedHashSet<>();

  public MListUIViewOperationQueue(UIViewOperationQueue delegate) {
    // The base class gets nulls and zero here; the working state lives in F and G instead.
    super(null, null, 0);
    this.F = delegate;
    // G is built on the delegate's manager, the same one that g0() returns below.
    G = new MListNativeViewHierarchyManager(delegate.g0());
  }

  public View q0(
      ThemedReactContext themedReactContext,
      int viewTag,
      String className,
      @Nullable ReactStylesDiffMap props,
      Object tagExtraData) {
    return G.W(
        themedReactContext, viewTag, className, props, tagExtraData);
  }

  /**
   * Reports each queued tag whose view is a ReactRootView with a logger; every other tag is
   * dropped when H is cleared.
   */
  public void s0() {
    if (H != null && H.size() > 0) {
      for (Integer pendingViewTag : H) {
        final int viewTag = pendingViewTag.intValue();
        final View view = G.I(viewTag);
        if (view != null && view instanceof ReactRootView) {
          IReactFsTimeLogger logger = ((ReactRootView) view).getFsTimeLogger();
          if (logger != null) {
            logger.d(view, G);
          }
        }
      }
      // Cleared only after the loop, since removing from a LinkedHashSet while iterating it throws
      // ConcurrentModificationException.
      H.clear();
    }
  }

  /**
   * Resolves each added child tag to its view, so G.Y gets ViewAtIndexExtra entries at the same
   * positions; no tags are deleted or added here.
   */
  public void t0(
      int viewTag,
      @Nullable int[] indexesToRemove,
      @Nullable ViewAtIndex[] viewsToAdd) {

    View view = G.I(viewTag);
    String className = G.J(viewTag).getName();

    ViewAtIndexExtra[] extras = null;
    if (viewsToAdd != null) {
      // Stays null when viewsToAdd is null, and is passed on as null.
      extras = new ViewAtIndexExtra[viewsToAdd.length];
      for (int i = 0; i < viewsToAdd.length; i++) {
        ViewAtIndex item = viewsToAdd[i];
        View child = G.I(item.a);

        ViewAtIndexExtra extra = new ViewAtIndexExtra(child, item.b);
        extras[i] = extra;
      }
    }

    G.Y(
        className,
        view,
        indexesToRemove,
        extras,
        null,
        null);
  }

  public void y0(
      final int tag,
      final int parentTag,
      final int x,
      final int y,
      final int width,
      final int height,
      View viewToMeasure) {
    G.a0(
        parentTag,
        x,
        y,
        width,
        height,
        viewToMeasure);
    // Queued for s0 even if the view is not a root view; the set keeps one entry per tag, in
    // first-added order, until the next flush.
    H.add(tag);

    final View view = G.I(tag);
    if (view != null && view instanceof ReactRootView) {
      IReactFsTimeLogger logger = ((ReactRootView) view).getFsTimeLogger();
      if (logger != null) {
        // The logger is told about the parent tag now, while the tag itself is reported on the
        // next s0.
        logger.g(parentTag, G);
      }
    }
  }

  public void p0(int tag, String className, @Nullable ReactStylesDiffMap props, View view, Object tagExtraData) {
    G.V(tag, className, props, view, tagExtraData);
  }

  public void r0(View view) {
    G.X(view);
  }

  public void u0(
      String className,
      View view,
      @Nullable int[] indexesToRemove,
      @Nullable ViewAtIndexExtra[] viewsToAddExtra,
      @Nullable int[] tagsToDelete,
      @Nullable int[] tagsToAdd) {

    G.Y(className, view, indexesToRemove, viewsToAddExtra, tagsToDelete, tagsToAdd);
  }

  public void v0(int viewTag) {
    G.Z(viewTag);
  }

  public View w0(int viewTag) {
    return G.I(viewTag);
  }

  public void x0(int viewTag, Object extraData) {
    G.b0(viewTag, extraData);
  }

  /**
   * From here on, every override forwards unchanged to the delegate F.
   */
  @Override
  public void C(int reactTag, View rootView) {
    F.C(reactTag, rootView);
  }

  @Override
  public void D(int batchId, long commitStartTime, long layoutStartTime) {
    F.D(batchId, commitStartTime, layoutStartTime);
  }

  @Override
  public void F() {
    F.F();
  }

  @Override
  public void G(ReadableMap constantsByName, Callback callback) {
    F.G(constantsByName, callback);
  }

  @Override
  public void H(ThemedReactContext themedContext, int tag, String className, @Nullable ReactStylesDiffMap initialProps) {
    F.H(themedContext, tag, className, initialProps);
  }

  @Override
  public void I() {
    F.I();
  }

  @Override
  public void J(int viewReactTag, int viewClassName, @Nullable ReadableArray initialProps) {
    F.J(viewReactTag, viewClassName, initialProps);
  }

  @Override
  public void L(int reactTag, String commandId, @Nullable ReadableArray commandArgs) {
    F.L(reactTag, commandId, commandArgs);
  }

  @Override
  public void M(int tag, float width, float height, Callback success) {
    F.M(tag, width, height, success);
  }

  @Override
  public void N(ReactShadowNode cssNode, UIImplementation.LayoutUpdateListener layoutUpdateListener) {
    F.N(cssNode, layoutUpdateListener);
  }

  @Override
  public void O(int viewTag, @Nullable int[] indicesToRemove, @Nullable ViewAtIndex[] viewsToAdd, @Nullable int[] tagsToDelete) {
    F.O(viewTag, indicesToRemove, viewsToAdd, tagsToDelete);
  }

  @Override
  public void P(int tag, Callback cb) {
    F.P(tag, cb);
  }

  @Override
  public void Q(int tag, Callback cb) {
    F.Q(tag, cb);
  }

  @Override
  public void R(int parentTag, int x, int y, int width, int height) {
    F.R(parentTag, x, y, width, height);
  }

  @Override
  public void S(int viewTag) {
    F.S(viewTag);
  }

  @Override
  public void T(int parentTag, int clearChildren) {
    F.T(parentTag, clearChildren);
  }

  @Override
  public void U(int viewTag, ReadableArray properties) {
    F.U(viewTag, properties);
  }

  @Override
  public void V(int parentTag, int tag, boolean animated) {
    F.V(parentTag, tag, animated);
  }

  @Override
  public void W(boolean clear) {
    F.W(clear);
  }

  @Override
  public void X(int reactTag, ReadableArray commandArgs, Callback onSuccess, Callback onFail) {
    F.X(reactTag, commandArgs, onSuccess, onFail);
  }

  @Override
  public void Y(UIBlock block) {
    F.Y(block);
  }

  @Override
  protected void Z(UIViewOperationQueue.UIOperation uiOperation) {
    F.Z(uiOperation);
  }

  @Override
  public void a0(int batchId, Object metricsArgBatch) {
    F.a0(batchId, metricsArgBatch);
  }

  @Override
  public void b0(int commandId, long executedCommandTime) {
    F.b0(commandId, executedCommandTime);
  }

  @Override
  public void c0(int parentTag, int x, int y, int width, int height, int tab, int index) {
    F.c0(parentTag, x, y, width, height, tab, index);
  }

  @Override
  public void d0(int parentTag, String nodeName, ReactStylesDiffMap styledDiffMap) {
    F.d0(parentTag, nodeName, styledDiffMap);
  }

  /**
   * Returns the delegate's manager, not G.
   */
  @Override
  public NativeViewHierarchyManager g0() {
    return F.g0();
  }

  @Override
  public Map<String, Long> h0() {
    return F.h0();
  }

  @Override
  public boolean j0() {
    return F.j0();
  }

  @Override
  void k0() {
    F.k0();
  }

  @Override
  public void l0(UIBlock uiBlock) {
    F.l0(uiBlock);
  }

  @Override
  public void m0() {
    F.m0();
  }

  @Override
  void n0() {
    F.n0();
  }

  @Override
  public void o0(@Nullable NotThreadSafeViewHierarchyUpdateDebugListener listener) {
    F.o0(listener);
  }
}
