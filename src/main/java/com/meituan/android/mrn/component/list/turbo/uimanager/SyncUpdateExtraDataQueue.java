package com.meituan.android.mrn.component.list.turbo.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewAtIndex;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import java.util.Map;

/**
 * Operation queue that applies view extra data directly and runs operations immediately;
 * all other queue operations are unsupported.
 */
public class SyncUpdateExtraDataQueue extends UIViewOperationQueue {

  /**
   * Supplies the tag-to-view and tag-to-manager lookups used by a0.
   */
  TurboUIImplementation uiImplementation;

  public SyncUpdateExtraDataQueue(TurboUIImplementation uiImplementation) {
    // No superclass collaborators are passed; a0 and Z are the only overrides that do any work.
    super(null, null, 0);
    this.uiImplementation = uiImplementation;
  }

  /**
   * This and every other unsupported override throws UnsupportedOperationException, so a caller
   * that reaches one fails at once instead of silently losing the operation.
   */
  @Override
  public void C(int tag, View view) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void D(int tag, long intervalMs, long duration) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void F() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void G(ReadableMap params, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void H(ThemedReactContext context, int tag, String className, @Nullable ReactStylesDiffMap initialProps) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void I() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void J(int rootTag, int clipChildrenTag, @Nullable ReadableArray clippedSubviewTags) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void L(int rootViewTag, String commandId, @Nullable ReadableArray commandArgs) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void M(int reactTag, float offsetX, float offsetY, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void N(ReactShadowNode node, UIImplementation.LayoutUpdateListener listener) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void O(int tag, @Nullable int[] indicesToRemove, @Nullable ViewAtIndex[] viewsToAdd, @Nullable int[] tagsToDelete) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void P(int tag, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void Q(int reactTag, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void R(int tag, int x, int y, int width, int height) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void S(int tag) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void T(int reactTag, int eventId) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void U(int parentTag, ReadableArray reactTags) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void V(int reactTag, int accessibilityRole, boolean useLegacy) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void W(boolean clear) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void X(int tag, ReadableArray command, Callback callback0, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void Y(UIBlock block) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  protected void Z(UIViewOperationQueue.UIOperation operation) {
    // Each operation runs at once on the calling thread instead of being queued, so its effect is
    // in place when this returns.
    operation.execute();
  }

  /**
   * Applies extra data straight to the view. A tag with no registered view or manager is skipped
   * without a message. Any throwable from the manager is logged at verbose level and swallowed, so
   * it never reaches the caller.
   */
  @Override
  public void a0(int tag, Object props) {
    try {
      ViewManager viewManager = uiImplementation.getViewManagerForTag(tag);
      View view = uiImplementation.getView(tag);
      if (viewManager == null || view == null) {
        return;
      }
      viewManager.updateExtraData(view, props);
    } catch (Throwable e) {
      FLog.v("[NativeViewHierarchyManager@updateViewExtraData]", null, e);
    }
  }

  @Override
  public void b0(int rootViewTag, long delayMs) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void c0(int reactTag, int x, int y, int width, int height, int nextX, int nextY) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void d0(int tag, String viewClass, ReactStylesDiffMap props) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public NativeViewHierarchyManager g0() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public Map<String, Long> h0() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public boolean j0() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void l0(UIBlock block) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void m0() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void o0(@Nullable NotThreadSafeViewHierarchyUpdateDebugListener listener) {
    throw new UnsupportedOperationException("Stub Method.");
  }
}
