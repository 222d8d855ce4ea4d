/*
 * Runs view operations synchronously instead of batching them for a later dispatch.
 * enqueueUIOperation executes each operation on the calling thread as soon as it is handed over,
 * so operations take effect in call order. enqueueUpdateExtraData looks up the view and its
 * manager by tag through the TurboUIImplementation and passes the extra data straight to the
 * manager. Every other public queue method throws UnsupportedOperationException, so a caller may
 * use only these two paths.
 */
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
   * Supplies the tag-to-view and tag-to-manager lookups used by enqueueUpdateExtraData.
   */
  TurboUIImplementation uiImplementation;

  public SyncUpdateExtraDataQueue(TurboUIImplementation uiImplementation) {
    // No superclass collaborators are passed; enqueueUpdateExtraData and enqueueUIOperation are the only overrides that do any work.
    super(null, null, 0);
    this.uiImplementation = uiImplementation;
  }

  @Override
  public void addRootView(int tag, View view) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void dispatchViewUpdates(int tag, long intervalMs, long duration) {
    // There is no pending batch to dispatch, because enqueueUIOperation runs each operation
    // immediately; calling this throws.
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueClearJSResponder() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueConfigureLayoutAnimation(ReadableMap params, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueCreateView(ThemedReactContext context, int tag, String className, @Nullable ReactStylesDiffMap initialProps) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueDismissPopupMenu() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueDispatchCommand(int rootTag, int clipChildrenTag, @Nullable ReadableArray clippedSubviewTags) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueDispatchCommand(int rootViewTag, String commandId, @Nullable ReadableArray commandArgs) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueFindTargetForTouch(int reactTag, float offsetX, float offsetY, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueLayoutUpdateFinished(ReactShadowNode node, UIImplementation.LayoutUpdateListener listener) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueManageChildren(int tag, @Nullable int[] indicesToRemove, @Nullable ViewAtIndex[] viewsToAdd, @Nullable int[] tagsToDelete) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueMeasure(int tag, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueMeasureInWindow(int reactTag, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueOnLayoutEvent(int tag, int x, int y, int width, int height) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueRemoveRootView(int tag) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueSendAccessibilityEvent(int reactTag, int eventId) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueSetChildren(int parentTag, ReadableArray reactTags) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueSetJSResponder(int reactTag, int accessibilityRole, boolean useLegacy) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueSetLayoutAnimationEnabled(boolean clear) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueShowPopupMenu(int tag, ReadableArray command, Callback callback0, Callback callback) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueUIBlock(UIBlock block) {
    // UI blocks are rejected rather than run, unlike UIOperations, which enqueueUIOperation
    // executes at once.
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  protected void enqueueUIOperation(UIViewOperationQueue.UIOperation operation) {
    // Executes on the caller's thread at enqueue time, so isEmpty and dispatchViewUpdates have
    // nothing to track.
    operation.execute();
  }

  @Override
  public void enqueueUpdateExtraData(int tag, Object props) {
    // The catch covers any Throwable, including errors raised inside the view manager, so a failed
    // extra-data update never reaches the caller; it is only logged.
    try {
      ViewManager viewManager = uiImplementation.getViewManagerForTag(tag);
      View view = uiImplementation.getView(tag);
      // A tag with no registered manager or no view is dropped silently, with no log entry;
      // updateExtraData is reached only when both lookups succeed.
      if (viewManager == null || view == null) {
        return;
      }
      viewManager.updateExtraData(view, props);
    } catch (Throwable e) {
      // Logged at verbose level with a null message and the throwable attached; execution
      // continues as if the update had succeeded.
      FLog.v("[NativeViewHierarchyManager@updateViewExtraData]", null, e);
    }
  }

  @Override
  public void enqueueUpdateInstanceHandle(int rootViewTag, long delayMs) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueUpdateLayout(int reactTag, int x, int y, int width, int height, int nextX, int nextY) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void enqueueUpdateProperties(int tag, String viewClass, ReactStylesDiffMap props) {
    // Property updates are not applied through this queue; extra data is the only payload it
    // delivers to a view manager.
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public NativeViewHierarchyManager getNativeViewHierarchyManager() {
    // The queue holds no hierarchy manager of its own to return; its view and manager lookups go
    // through uiImplementation.
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public Map<String, Long> getProfiledBatchPerfCounters() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  /**
   * Throws instead of reporting a size, so any caller that polls the queue state gets an
   * exception.
   */
  @Override
  public boolean isEmpty() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void prependUIBlock(UIBlock block) {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void profileNextBatch() {
    throw new UnsupportedOperationException("Stub Method.");
  }

  @Override
  public void setViewHierarchyUpdateDebugListener(@Nullable NotThreadSafeViewHierarchyUpdateDebugListener listener) {
    throw new UnsupportedOperationException("Stub Method.");
  }
}
