/*
 * Keeps a private shadow-node tree and its native views for a list component, apart from the app's
 * own UIImplementation, and runs layout on that tree directly. The constructor borrows the
 * ViewManagerRegistry and EventDispatcher from the given UIImplementation by reflection and wraps
 * its operation queue. createView, manageChildren, updateView and removeChildAt edit shadow nodes
 * held in a local ShadowNodeRegistry and forward structural and property changes to the hierarchy
 * optimizer. layoutRootNode then notifies, measures and applies layout, writing rounded screen
 * bounds into each node and dispatching onLayout events. Native views and their managers are
 * cached per react tag in two SparseArrays.
 */
package com.meituan.android.mrn.component.list.turbo.uimanager;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.MListUIViewOperationQueue;
import com.facebook.react.uimanager.NativeKind;
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer;
import com.facebook.react.uimanager.OnLayoutEvent;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ReactShadowNodeImpl;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ShadowNodeRegistry;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewAtIndex;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

public class TurboUIImplementation {
    private final ReactApplicationContext reactContext;
    private final ThemedReactContext themedContext;
    /**
     * Wraps operationQueue and is the queue handed to updateScreenLayout from applyLayoutUpdates.
     */
    private final MListUIViewOperationQueue listOperationQueue;
    private final UIViewOperationQueue operationQueue;
    private final TurboNativeViewHierarchyOptimizer hierarchyOptimizer;
    private final ViewManagerRegistry viewManagerRegistry;
    /**
     * A fresh registry, so tags registered here are separate from the ones the passed
     * UIImplementation knows about.
     */
    private final ShadowNodeRegistry shadowNodeRegistry;
    /**
     * Filled by createView for nodes whose native kind is not NONE; entries are dropped through
     * removeView.
     */
    private final SparseArray<View> viewsByTag;
    private final SparseArray<ViewManager> viewManagersByTag;
    /**
     * Handed to every onBeforeLayout call in notifyBeforeLayout.
     */
    private final NativeViewHierarchyOptimizerDelegate optimizerDelegate;
    protected final EventDispatcher eventDispatcher;

    /**
     * Order matters: shadowNodeRegistry must exist before the optimizer is built, and this
     * instance is handed to TurboNativeViewHierarchyManager while eventDispatcher, operationQueue
     * and listOperationQueue are still unset.
     */
    public TurboUIImplementation(ReactApplicationContext reactContext,
                                 @NonNull ThemedReactContext themedContext,
                                 @NonNull UIImplementation uiImpl) {
        this.reactContext = reactContext;
        this.themedContext = themedContext;
        this.viewsByTag = new SparseArray<>();
        this.viewManagersByTag = new SparseArray<>();
        this.shadowNodeRegistry = new ShadowNodeRegistry();
        this.viewManagerRegistry = findFieldValue(uiImpl, "mViewManagers", ViewManagerRegistry.class);
        TurboNativeViewHierarchyManager viewHierarchyManager = new TurboNativeViewHierarchyManager(this);
        hierarchyOptimizer = new TurboNativeViewHierarchyOptimizer(shadowNodeRegistry, viewHierarchyManager);
        optimizerDelegate = new NativeViewHierarchyOptimizerDelegate(hierarchyOptimizer);
        eventDispatcher = findFieldValue(uiImpl, "mEventDispatcher", EventDispatcher.class);
        operationQueue = uiImpl.getUIViewOperationQueue();
        listOperationQueue = new MListUIViewOperationQueue(operationQueue);
    }

    /**
     * Tries the named field first; if it is missing, has a non-matching type or holds null, scans
     * the fields declared on UIImplementation itself and takes the first one whose type is
     * assignable to clazz and whose value is non-null. If none qualifies, requireNonNull throws a
     * NullPointerException.
     */
    @NonNull
    private static <T> T findFieldValue(UIImplementation uiImpl,
                                        String fieldName,
                                        Class<T> clazz) {
        T target = null;
        try {
            Field mViewManagerField = UIImplementation.class.getDeclaredField(fieldName);
            target = readFieldValue(mViewManagerField, uiImpl, clazz);
        } catch (NoSuchFieldException ignore) {
            //ignore
        }
        if (target != null) {
            return target;
        }
        // Fall back to the first declared field of a matching type
        Field[] fields = UIImplementation.class.getDeclaredFields();
        for (Field field : fields) {
            target = readFieldValue(field, uiImpl, clazz);
            if (target != null) {
                break;
            }
        }
        Objects.requireNonNull(target, "Unable to find ViewManagerRegistry from UIImplementation");
        return target;
    }

    /**
     * Returns null when the field's declared type is not assignable to clazz, when reading it
     * throws IllegalAccessException, or when the field's value is null, which lets the caller keep
     * scanning.
     */
    @Nullable
    private static <T> T readFieldValue(Field field,
                                        UIImplementation target,
                                        Class<T> clazz) {
        try {
            field.setAccessible(true);
            if (clazz.isAssignableFrom(field.getType())) {
                return (T) field.get(target);
            }
        } catch (IllegalAccessException ignore) {
            //ignore
        }
        return null;
    }

    /**
     * Unregisters the node and then each descendant, depth first. The children are visited before
     * removeAndDisposeAllChildren detaches them, so every descendant is still reachable through
     * getChildAt when it is unregistered.
     */
    private void removeSubtree(ReactShadowNode nodeToRemove) {
        NativeViewHierarchyOptimizer.handleRemoveNode(nodeToRemove);
        shadowNodeRegistry.removeNode(nodeToRemove.getReactTag());
        for (int i = nodeToRemove.getChildCount() - 1; i >= 0; i--) {
            removeSubtree(nodeToRemove.getChildAt(i));
        }
        nodeToRemove.removeAndDisposeAllChildren();
    }

    /**
     * Skips a whole subtree when its root has no updates. Children are handled before the parent,
     * each receiving the parent's absolute offset plus its layout position: a parent given (10,
     * 20) with layout (5, 5) passes (15, 25) to its children.
     */
    protected void applyLayoutUpdates(ReactShadowNode node, float absoluteLeft, float absoluteTop) {
        if (!node.hasUpdates()) {
            return;
        }
        Iterable<? extends ReactShadowNode> shadowNodes = node.calculateLayoutOnChildren();
        if (shadowNodes != null) {
            for (ReactShadowNode child : shadowNodes) {
                applyLayoutUpdates(child, absoluteLeft + node.getLayoutX(), absoluteTop + node.getLayoutY());
            }
        }
        int tag = node.getReactTag();
        boolean hasAnyUpdatedProperties = updateScreenLayout(
                (ReactShadowNodeImpl) node,
                absoluteLeft,
                absoluteTop,
                listOperationQueue,
                hierarchyOptimizer);

        // onLayout fires only when the rounded screen bounds actually changed and the node asked
        // to be notified.
        if (hasAnyUpdatedProperties && node.shouldNotifyOnLayout()) {
            eventDispatcher.dispatchEvent(OnLayoutEvent.obtain(
                    tag,
                    node.getScreenX(),
                    node.getScreenY(),
                    node.getScreenWidth(),
                    node.getScreenHeight()
            ));
        }
        // Cleared last, so hasUpdates stays true for the whole pass over this node and its
        // children.
        node.markUpdateSeen();
    }

    /**
     * Converts the node's measure specs into the values calculateLayout takes: UNSPECIFIED becomes
     * NaN, an undefined dimension, while EXACTLY and AT_MOST both pass the size, so an AT_MOST
     * spec of 300 gives a width of 300. Both specs must be non-null; layoutRootNode checks this
     * before calling.
     */
    protected void measureNode(ReactShadowNode node) {
        float width, height;

        int widthMeasureSpec = node.getWidthMeasureSpec();
        int heightMeasureSpec = node.getHeightMeasureSpec();

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            width = Float.NaN;
        } else {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            height = Float.NaN;
        } else {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        node.calculateLayout(width, height);
    }


    /**
     * Must run on the UI thread. It registers the shadow node, applies props to it and, unless the
     * node's native kind is NONE, creates the native view at once and caches it with its manager
     * under the tag.
     */
    public void createView(int tag, String className, int rootViewTag, @Nullable ReadableMap props) {
        UiThreadUtil.assertOnUiThread();
        ViewManager viewManager = viewManagerRegistry.get(className);
        ReactShadowNode cssNode = viewManager.createShadowNodeInstance(reactContext);
        cssNode.setReactTag(tag);
        shadowNodeRegistry.addNode(cssNode);
        cssNode.setViewClassName(className);
        cssNode.setRootTag(rootViewTag);
        cssNode.setThemedContext(themedContext);

        // Stays null when props is null; the null is then passed to isLayoutOnlyAndCollapsable and
        // to createView.
        final ReactStylesDiffMap styles;
        if (props != null) {
            styles = new ReactStylesDiffMap(props);
            cssNode.updateProperties(styles);
        } else {
            styles = null;
        }
        // Only nodes whose view class is "RCTView" can be layout-only. The flag is set before
        // getNativeKind is read because a layout-only node reports NativeKind.NONE, which means no
        // native view gets created for it.
        boolean isLayoutOnly = cssNode.getViewClass().equals("RCTView") &&
                NativeViewHierarchyOptimizer.isLayoutOnlyAndCollapsable(styles);
        cssNode.setIsLayoutOnly(isLayoutOnly);
        if (cssNode.getNativeKind() != NativeKind.NONE) {
            View view = viewManager.createView(this.themedContext, styles, null, null);
            view.setId(tag);
            viewsByTag.put(tag, view);
            viewManagersByTag.put(tag, viewManager);
            view.setId(tag);
            if (props != null) {
                viewManager.updateProperties(view, styles);
            }
        }
    }

    /**
     * Collects extra updates whenever there are unseen ones, even if there is no new layout.
     * Without a new layout it returns false and leaves the screen values alone. Right and bottom
     * are rounded from absolute edges so sizes do not drift: absoluteLeft 0.4, layoutX 10.3 and
     * width 20.4 give left round(10.7) = 11, right round(31.1) = 31, width 20. screenX and screenY
     * store the rounded position relative to the parent, not the absolute one.
     */
    public boolean updateScreenLayout(
            ReactShadowNodeImpl node,
            float absoluteLeft,
            float absoluteTop,
            UIViewOperationQueue uiViewOperationQueue,
            @Nullable TurboNativeViewHierarchyOptimizer nativeViewHierarchyOptimizer) {
        if (node.hasUnseenUpdates()) {
            node.onCollectExtraUpdates(new SyncUpdateExtraDataQueue(this));
        }

        if (!node.hasNewLayout()) {
            return false;
        }

        float nodeLeft = node.getLayoutX();
        float nodeTop = node.getLayoutY();

        int left = Math.round(absoluteLeft + nodeLeft);
        final int top = Math.round(absoluteTop + nodeTop);
        final int right = Math.round(absoluteLeft + nodeLeft + node.getLayoutWidth());
        final int bottom = Math.round(absoluteTop + nodeTop + node.getLayoutHeight());

        int newScreenX = Math.round(nodeLeft);
        int newScreenY = Math.round(nodeTop);
        int newScreenWidth = right - left;
        int newScreenHeight = bottom - top;

        boolean layoutHasChanged =
                newScreenX != node.getScreenX() ||
                        newScreenY != node.getScreenY() ||
                        newScreenWidth != node.getScreenWidth() ||
                        newScreenHeight != node.getScreenHeight();

        node.setScreenX(newScreenX);
        node.setScreenY(newScreenY);
        node.setScreenWidth(newScreenWidth);
        node.setScreenHeight(newScreenHeight);

        // Root nodes, which have no parent, are never reported to the optimizer.
        if (nativeViewHierarchyOptimizer != null && node.getParent() != null) {
            nativeViewHierarchyOptimizer.handleUpdateLayout(
                    node.getParent().getReactTag(),
                    node.getReactTag(),
                    node.getScreenX(),
                    node.getScreenY(),
                    node.getScreenWidth(),
                    node.getScreenHeight()
            );
        }
        return layoutHasChanged;
    }


    /**
     * Applies moves, additions and removals to the children of the shadow node with tag
     * {@code viewTag}. Entries of {@code moveFrom}/{@code moveTo} and of
     * {@code addChildTags}/{@code addAtIndices} are paired by array index; each pair must
     * have the same size.
     */
    public void manageChildren(
            int viewTag,
            @Nullable ReadableArray moveFrom,
            @Nullable ReadableArray moveTo,
            @Nullable ReadableArray addChildTags,
            @Nullable ReadableArray addAtIndices,
            @Nullable ReadableArray removeAtIndices) {
        UiThreadUtil.assertOnUiThread();

        ReactShadowNode cssNodeToManage = shadowNodeRegistry.getNode(viewTag);

        // A null array counts as zero entries. A non-empty move or add list then requires its
        // paired array to be non-null and the same size.
        int numToMove = moveFrom == null ? 0 : moveFrom.size();
        int numToAdd = addChildTags == null ? 0 : addChildTags.size();
        int numToRemove = removeAtIndices == null ? 0 : removeAtIndices.size();
        if (numToMove != 0 && (moveTo == null || numToMove != moveTo.size())) {
            throw new IllegalViewOperationException("Size of moveFrom != size of moveTo!");
        }
        if (numToAdd != 0 && (addAtIndices == null || numToAdd != addAtIndices.size())) {
            throw new IllegalViewOperationException(
                    "Size of addChildTags != size of addAtIndices!");
        }

        // Treat creates / moves as additions
        int totalMoveCreateAdd = numToAdd + numToMove;
        int totalEventsToAdd = totalMoveCreateAdd;
        // Moves fill the first numToMove slots and plain additions fill the rest.
        ViewAtIndex[] viewsToAdd = new ViewAtIndex[totalEventsToAdd];

        // Treat removes / moves as removals
        int totalMoveRemove = numToMove + numToRemove;
        int totalEventsToRemove = totalMoveRemove;
        int[] indicesToRemove = new int[totalEventsToRemove];
        int[] viewTagsToRemove = new int[totalEventsToRemove];
        // Holds only truly removed children; moved nodes are taken out and re-added but never
        // disposed.
        int[] tagsToDelete = new int[numToRemove];

        if (numToMove > 0) {
            Assertions.assertNotNull(moveFrom);
            Assertions.assertNotNull(moveTo);
            for (int i = 0; i < numToMove; i++) {
                int curRemoveIndex = moveFrom.getInt(i);
                // Every index refers to the child list as it was before this call, since nothing
                // is changed until all arrays are filled.
                ReactShadowNode nodeToRemove = cssNodeToManage.getChildAt(curRemoveIndex);
                int tagToMove = nodeToRemove.getReactTag();
                viewsToAdd[i] = new ViewAtIndex(tagToMove, moveTo.getInt(i));
                indicesToRemove[i] = curRemoveIndex;
                viewTagsToRemove[i] = tagToMove;
            }
        }

        if (numToAdd > 0) {
            Assertions.assertNotNull(addChildTags);
            Assertions.assertNotNull(addAtIndices);
            for (int i = 0; i < numToAdd; i++) {
                int tagToAdd = addChildTags.getInt(i);
                int indexToAddAt = addAtIndices.getInt(i);
                viewsToAdd[i + numToMove] = new ViewAtIndex(tagToAdd, indexToAddAt);
            }
        }

        if (numToRemove > 0) {
            Assertions.assertNotNull(removeAtIndices);
            for (int i = 0; i < numToRemove; i++) {
                int indexToRemove = removeAtIndices.getInt(i);
                // Turns an out-of-range child index into an IllegalViewOperationException that
                // names the index and the parent tag.
                try {
                    int tagToRemove = cssNodeToManage.getChildAt(indexToRemove).getReactTag();
                    indicesToRemove[i + numToMove] = indexToRemove;
                    viewTagsToRemove[i + numToMove] = tagToRemove;
                    tagsToDelete[i] = tagToRemove;
                } catch (Exception e) {
                    FLog.v("[UIImplementation@manageChildren]", "remove child", e);
                    throw new IllegalViewOperationException(
                            "Trying to remove a view index outside the child range " + indexToRemove
                                    + " view tag: " + viewTag);
                }
            }
        }

        // Sort in increasing order of indexToAddAt
        Arrays.sort(viewsToAdd, ViewAtIndex.COMPARATOR);

        // Sort in increasing order; removal walks backwards so indices don't change
        // during execution of the following code.
        Arrays.sort(indicesToRemove);


        // Safety check.
        int prevIndexToRemove = -1;
        // Walking from the highest index down keeps lower indices valid: for removals [1, 3],
        // child 3 goes first, so index 1 still names the same child. Because the array is sorted,
        // duplicates sit next to each other and one comparison with the previous value finds them.
        // A throw here leaves the removals already made in place.
        for (int i = totalEventsToRemove - 1; i >= 0; i--) {
            final int indexToRemove = indicesToRemove[i];

            // Ensure no duplicates
            if (indexToRemove == prevIndexToRemove) {
                throw new IllegalViewOperationException(
                        "Repeated indices in Removal list for view tag: " + viewTag);
            }
            cssNodeToManage.removeChildAt(indexToRemove);
            prevIndexToRemove = indexToRemove;
        }

        // Attach added and moved children
        for (int i = 0; i < totalEventsToAdd; i++) {
            ViewAtIndex viewAtIndex = viewsToAdd[i];
            ReactShadowNode nodeToAdd = shadowNodeRegistry.getNode(viewAtIndex.mTag);
            if (nodeToAdd == null) {
                throw new IllegalViewOperationException("Trying to add unknown view tag: " + viewAtIndex.mTag);
            }
            cssNodeToManage.addChildAt(nodeToAdd, viewAtIndex.mIndex);
        }

        // Receives the arrays after sorting, together with the tags of truly removed children.
        hierarchyOptimizer.handleManageChildren(
                cssNodeToManage,
                indicesToRemove,
                viewTagsToRemove,
                viewsToAdd,
                tagsToDelete
        );

        // Runs after handleManageChildren, so the removed nodes are still registered while the
        // optimizer processes them.
        for (int i = 0; i < numToRemove; i++) {
            disposeNode(shadowNodeRegistry.getNode(tagsToDelete[i]));
        }
    }

    /**
     * Skips subtrees without updates and calls onBeforeLayout on children before their parent.
     */
    protected void notifyBeforeLayout(ReactShadowNode node) {
        if (!node.hasUpdates()) {
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            notifyBeforeLayout(node.getChildAt(i));
        }
        node.onBeforeLayout(optimizerDelegate);
    }

    /**
     * Unlike manageChildren, this does not assert the UI thread and neither disposes nor
     * unregisters the child, so its tag stays in shadowNodeRegistry.
     */
    public void removeChildAt(int parentTag, int childPosition) {
        ReactShadowNode parent = shadowNodeRegistry.getNode(parentTag);
        ReactShadowNode remove = parent.getChildAt(childPosition);
        parent.removeChildAt(childPosition);
        hierarchyOptimizer.removeNodeFromParent(remove, false);
    }

    /**
     * Unregisters the whole subtree first, then disposes the node itself.
     */
    protected final void disposeNode(ReactShadowNode nodeToRemove) {
        removeSubtree(nodeToRemove);
        nodeToRemove.dispose();
    }

    /**
     * Returns null for tags without a native view, for example nodes whose native kind was NONE at
     * creation.
     */
    public View getView(int tag) {
        UiThreadUtil.assertOnUiThread();
        return viewsByTag.get(tag);
    }

    /**
     * Does nothing until both measure specs are set. The steps must run in this order: nodes
     * prepare in onBeforeLayout, calculateLayout computes positions, and only then are screen
     * bounds written and events sent.
     */
    protected void layoutRootNode(int tag) {
        ReactShadowNode rootNode = shadowNodeRegistry.getNode(tag);
        if (rootNode.getWidthMeasureSpec() == null
                || rootNode.getHeightMeasureSpec() == null) {
            return;
        }
        //1. notify nodes before layout
        notifyBeforeLayout(rootNode);
        //2. measure & calculate layout
        measureNode(rootNode);
        //3. apply layout
        applyLayoutUpdates(rootNode, 0, 0);
    }

    /**
     * Null props make this a no-op; an unknown tag throws. Native view changes go through the
     * optimizer rather than straight to the view manager.
     */
    public void updateView(int tag, ReadableMap props) {
        UiThreadUtil.assertOnUiThread();
        ReactShadowNode cssNode = shadowNodeRegistry.getNode(tag);
        if (cssNode == null) {
            throw new IllegalViewOperationException("Trying to update non-existent view with tag " + tag);
        }
        if (props != null) {
            ReactStylesDiffMap styles = new ReactStylesDiffMap(props);
            cssNode.updateProperties(styles);
            hierarchyOptimizer.handleUpdateView(cssNode, styles);
        }
    }


    public ViewManager getViewManager(String viewManagerName) {
        return viewManagerRegistry.get(viewManagerName);
    }

    /**
     * After this, getViewManagerForTag returns null for the tag.
     */
    void removeViewManager(int tag) {
        viewManagersByTag.remove(tag);
    }

    /**
     * After this, getView returns null for the tag.
     */
    void removeView(int tag) {
        viewsByTag.remove(tag);
    }

    public ViewManager getViewManagerForTag(int tag) {
        return viewManagersByTag.get(tag);
    }

    /**
     * Does the same registry lookup as getViewManager.
     */
    public ViewManager findViewManager(String viewManagerName) {
        return viewManagerRegistry.get(viewManagerName);
    }
}
