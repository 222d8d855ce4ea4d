// Stand-in for React Native's UI operation queue: view operations are kept in order and run, in
// that order, on the native view registry when the batch is dispatched (this host has no frame
// callback; while it is paused the operations wait). The JS side's responder, layout animations,
// popup menus, view commands, touch targets, instance handles and layout events have nothing to act
// on in this host: they are accepted and dropped. Its custom view command operation is run by its owner.
package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UIViewOperationQueue {

    /** A view operation run when the batch is dispatched. */
    public interface UIOperation {
        void execute();
    }

    /** A view command queued for the UI thread. */
    public abstract static class DispatchCustomCommandOperation {

        /** Runs the command as a retry after the view was not there yet. */
        public abstract void c();

        /** Runs the command. */
        public abstract void execute();
    }

    private final NativeViewHierarchyManager mNativeViewHierarchyManager;
    private final ArrayList<UIOperation> mOperations = new ArrayList<>();
    private final Map<String, Long> mProfiledBatchPerfCounters = new HashMap<>();
    private @Nullable NotThreadSafeViewHierarchyUpdateDebugListener mViewHierarchyUpdateDebugListener;
    private boolean mIsProfilingNextBatch;
    private boolean mIsPaused;

    /**
     * Only the view registry is kept; the context and the frame-time limit are ignored, whereas
     * React Native uses them to hand batches to UI frames.
     */
    public UIViewOperationQueue(ReactApplicationContext reactContext, NativeViewHierarchyManager nativeViewHierarchyManager, int minTimeLeftInFrameForNonBatchedOperationMs) {
        mNativeViewHierarchyManager = nativeViewHierarchyManager;
    }

    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        return mNativeViewHierarchyManager;
    }

    public void setViewHierarchyUpdateDebugListener(@Nullable NotThreadSafeViewHierarchyUpdateDebugListener listener) {
        mViewHierarchyUpdateDebugListener = listener;
    }

    public boolean isEmpty() {
        return mOperations.isEmpty();
    }

    public void addRootView(final int tag, final View rootView) {
        mNativeViewHierarchyManager.addView(tag, rootView);
    }

    protected void enqueueUIOperation(UIOperation operation) {
        mOperations.add(operation);
    }

    public void enqueueRemoveRootView(final int rootViewTag) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.dropView(rootViewTag));
    }

    public void enqueueSetJSResponder(int tag, int initialTag, boolean blockNativeResponder) {
    }

    public void enqueueClearJSResponder() {
    }

    public void enqueueDispatchCommand(int reactTag, int commandId, @Nullable ReadableArray commandArgs) {
    }

    public void enqueueDispatchCommand(int reactTag, String commandId, @Nullable ReadableArray commandArgs) {
    }

    public void enqueueUpdateExtraData(final int reactTag, final Object extraData) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.updateViewExtraData(reactTag, extraData));
    }

    public void enqueueUpdateInstanceHandle(int reactTag, long instanceHandle) {
    }

    public void enqueueShowPopupMenu(int reactTag, ReadableArray items, Callback error, Callback success) {
    }

    public void enqueueDismissPopupMenu() {
    }

    public void enqueueCreateView(final ThemedReactContext themedContext, final int viewReactTag, final String viewClassName, @Nullable final ReactStylesDiffMap initialProps) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.createView(themedContext, viewReactTag, viewClassName, initialProps));
    }

    public void enqueueUpdateProperties(final int reactTag, String className, final ReactStylesDiffMap props) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.updateProperties(reactTag, props));
    }

    public void enqueueOnLayoutEvent(int tag, int screenX, int screenY, int screenWidth, int screenHeight) {
    }

    public void enqueueUpdateLayout(final int parentTag, final int reactTag, final int x, final int y, final int width, final int height, int layoutDirection) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.updateLayout(parentTag, reactTag, x, y, width, height));
    }

    public void enqueueManageChildren(final int reactTag, @Nullable final int[] indicesToRemove, @Nullable final ViewAtIndex[] viewsToAdd, @Nullable final int[] tagsToDelete) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.manageChildren(reactTag, indicesToRemove, viewsToAdd, tagsToDelete));
    }

    public void enqueueSetChildren(final int reactTag, final ReadableArray childrenTags) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.setChildren(reactTag, childrenTags));
    }

    public void enqueueConfigureLayoutAnimation(final ReadableMap config, final Callback onAnimationComplete) {
    }

    public void enqueueMeasure(final int reactTag, final Callback callback) {
        enqueueUIOperation(() -> {
            View view = mNativeViewHierarchyManager.resolveView(reactTag);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Here x and y come from getLeft and getTop, the offset within the parent, while React
            // Native's measure gives them relative to the root view. React Native also answers a
            // view it cannot find by calling the callback with no arguments; this stub has no such
            // branch.
            callback.invoke(PixelUtil.toDIPFromPixel(view.getLeft()), PixelUtil.toDIPFromPixel(view.getTop()),
                    PixelUtil.toDIPFromPixel(view.getWidth()), PixelUtil.toDIPFromPixel(view.getHeight()),
                    PixelUtil.toDIPFromPixel(location[0]), PixelUtil.toDIPFromPixel(location[1]));
        });
    }

    public void enqueueMeasureInWindow(final int reactTag, final Callback callback) {
        enqueueUIOperation(() -> {
            View view = mNativeViewHierarchyManager.resolveView(reactTag);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            callback.invoke(PixelUtil.toDIPFromPixel(location[0]), PixelUtil.toDIPFromPixel(location[1]),
                    PixelUtil.toDIPFromPixel(view.getWidth()), PixelUtil.toDIPFromPixel(view.getHeight()));
        });
    }

    public void enqueueFindTargetForTouch(int reactTag, float targetX, float targetY, Callback callback) {
    }

    public void enqueueSetLayoutAnimationEnabled(boolean enabled) {
    }

    public void enqueueLayoutUpdateFinished(final ReactShadowNode node, final UIImplementation.LayoutUpdateListener listener) {
        enqueueUIOperation(() -> listener.onLayoutUpdated(node));
    }

    public void enqueueSendAccessibilityEvent(final int tag, final int eventType) {
        enqueueUIOperation(() -> mNativeViewHierarchyManager.resolveView(tag).sendAccessibilityEvent(eventType));
    }

    public void enqueueUIBlock(final UIBlock block) {
        enqueueUIOperation(() -> block.execute(mNativeViewHierarchyManager));
    }

    public void prependUIBlock(final UIBlock block) {
        mOperations.add(0, () -> block.execute(mNativeViewHierarchyManager));
    }

    public void profileNextBatch() {
        mIsProfilingNextBatch = true;
    }

    public Map<String, Long> getProfiledBatchPerfCounters() {
        return mProfiledBatchPerfCounters;
    }

    /** Runs the queued operations in order (kept while paused). */
    public void dispatchViewUpdates(int batchId, long commitStartTime, long layoutStartTime) {
        if (mViewHierarchyUpdateDebugListener != null) {
            mViewHierarchyUpdateDebugListener.onViewHierarchyUpdateEnqueued();
        }
        if (mIsProfilingNextBatch) {
            mProfiledBatchPerfCounters.put("CommitStartTime", commitStartTime);
            mProfiledBatchPerfCounters.put("LayoutTime", System.currentTimeMillis() - layoutStartTime);
        }
        if (!mIsPaused) {
            // The operations run at once on the calling thread, whereas React Native hands the
            // batch to the UI thread for its next frame.
            flushPendingBatches();
        }
        if (mIsProfilingNextBatch) {
            mProfiledBatchPerfCounters.put("RunEndTime", System.currentTimeMillis());
            mIsProfilingNextBatch = false;
        }
        if (mViewHierarchyUpdateDebugListener != null) {
            mViewHierarchyUpdateDebugListener.onViewHierarchyUpdateFinished();
        }
    }

    void pauseFrameCallback() {
        mIsPaused = true;
    }

    void resumeFrameCallback() {
        mIsPaused = false;
        flushPendingBatches();
    }

    private void flushPendingBatches() {
        ArrayList<UIOperation> operations = new ArrayList<>(mOperations);
        mOperations.clear();
        for (UIOperation operation : operations) {
            operation.execute();
        }
    }
}
