/*
 * Applies shadow-tree results to Android views that it looks up by React tag in a
 * TurboUIImplementation, which owns the tag-to-view and tag-to-manager maps. updateProperties and
 * updateLayout push props and measured frames onto a single view. manageChildren edits a parent in
 * three passes: it removes children by index, destroys deleted tags through dropView, and then
 * inserts new children. dropView notifies managers and unregisters a whole subtree, and
 * buildDebugDetail formats the exception text for manageChildren. All methods except createView
 * and buildDebugDetail synchronize on this instance, and updateProperties, updateLayout and
 * dropView assert that they run on the UI thread.
 */
package com.meituan.android.mrn.component.list.turbo.uimanager;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.IViewManagerWithChildren;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.RootView;
import com.facebook.react.uimanager.ViewAtIndex;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;

public class TurboNativeViewHierarchyManager {
  /**
   * Shared registry for every lookup and for the unregistering done in dropView; this class keeps
   * no view state of its own.
   */
  private TurboUIImplementation uiImplementation;

  public TurboNativeViewHierarchyManager(final TurboUIImplementation uiImplementation) {
    this.uiImplementation = uiImplementation;
  }

  public synchronized void updateProperties(int reactTag, ReactStylesDiffMap props) {
    UiThreadUtil.assertOnUiThread();

    final ViewManager viewManager = uiImplementation.getViewManagerForTag(reactTag);
    final View viewToUpdate = uiImplementation.getView(reactTag);

    // Null props make the call a no-op; a missing view or manager only logs a warning and skips
    // the update.
    if (props != null) {
      if (viewManager == null || viewToUpdate == null) {
        FLog.w("[NativeViewHierarchyManager@updateProperties]",
            "viewToUpdate: " + viewToUpdate + ",viewManager" + viewManager);
      } else {
        viewManager.updateProperties(viewToUpdate, props);
      }
    }
  }


  /**
   * Measures the view with the given size and lays it out at the given position, unless the
   * parent's view manager lays out its children itself.
   */
  public synchronized void updateLayout(
      int parentReactTag,
      int reactTag,
      int x,
      int y,
      int width,
      int height) {
    UiThreadUtil.assertOnUiThread();

    View viewToUpdate = uiImplementation.getView(reactTag);

    if (viewToUpdate == null) {
      FLog.w("[NativeViewHierarchyManager@updateLayout]", "viewToUpdate is null");
      return;
    }
    // EXACTLY specs force the view to the computed width and height, whatever its own LayoutParams
    // request.
    viewToUpdate.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

    ViewParent parentWrapper = viewToUpdate.getParent();
    // Only a RootView direct parent is asked to lay out again; other parents are not notified
    // here.
    if (parentWrapper instanceof RootView) {
      parentWrapper.requestLayout();
    }

    ViewManager parentViewManager = uiImplementation.getViewManagerForTag(parentReactTag);

    IViewManagerWithChildren parentViewManagerWithChildren;
    // A parent manager that does not implement IViewManagerWithChildren logs a warning, and so
    // does an unknown parent tag with a null manager; either way the view is then laid out
    // directly below.
    if (parentViewManager instanceof IViewManagerWithChildren) {
      parentViewManagerWithChildren = (IViewManagerWithChildren) parentViewManager;
    } else {
      parentViewManagerWithChildren = null;
      FLog.w(
          "[NativeViewHierarchyManager@updateLayout]",
          "Trying to use view with tag "
              + parentReactTag
              + " as a parent, but its Manager doesn't implement IViewManagerWithChildren");
    }

    // Right and bottom are absolute coordinates: x=10, y=20, width=100, height=50 gives layout(10,
    // 20, 110, 70).
    if (parentViewManagerWithChildren == null || !parentViewManagerWithChildren.needsCustomLayoutForChildren()) {
      viewToUpdate.layout(x, y, width + x, height + y);
    }
  }


  /**
   * Does nothing; the arguments are ignored.
   */
  public void createView(
      int tag,
      String className,
      int rootViewTag,
      @Nullable ReadableMap props) {}

  public synchronized void manageChildren(
      int tag,
      @Nullable int[] indicesToRemove,
      @Nullable ViewAtIndex[] viewsToAdd,
      @Nullable int[] tagsToDelete) {
    // Both casts assume a ViewGroup and a ViewGroupManager; any other type fails with
    // ClassCastException before the null check runs.
    ViewGroup viewToManage = (ViewGroup) uiImplementation.getView(tag);
    ViewGroupManager<ViewGroup> viewManager =
        (ViewGroupManager) uiImplementation.getViewManagerForTag(tag);

    if (viewToManage == null) {
      throw new IllegalViewOperationException(
          "Trying to manageChildren view with tag "
              + tag
              + " which doesn't exist\n detail: "
              + buildDebugDetail(viewToManage, viewManager, indicesToRemove, viewsToAdd, tagsToDelete));
    }

    // Tracks the last removed index, starting at the child count. Walking the array from its end
    // requires indicesToRemove to be strictly ascending: with 5 children, [1,3] removes index 3
    // and then index 1, while [3,1] or [1,1] throws as out of order.
    int indexToRemove = viewManager.getChildCount(viewToManage);

    if (indicesToRemove != null) {
      for (int i = indicesToRemove.length - 1; i >= 0; i--) {
        int indexToRemoveFromViewGroup = indicesToRemove[i];

        if (indexToRemoveFromViewGroup < 0) {
          throw new IllegalViewOperationException(
              "Trying to remove a negative view index:"
                  + indexToRemoveFromViewGroup
                  + " view tag: "
                  + tag
                  + "\n detail: "
                  + buildDebugDetail(viewToManage, viewManager, indicesToRemove, viewsToAdd, tagsToDelete));
        }
        // Checked against the current child count, which the removals earlier in this loop have
        // already reduced.
        if (indexToRemoveFromViewGroup >= viewManager.getChildCount(viewToManage)) {
          throw new IllegalViewOperationException(
              "Trying to remove a view index above child count "
                  + indexToRemoveFromViewGroup
                  + " view tag: "
                  + tag
                  + "\n detail: "
                  + buildDebugDetail(viewToManage, viewManager, indicesToRemove, viewsToAdd, tagsToDelete));
        }
        if (indexToRemoveFromViewGroup >= indexToRemove) {
          throw new IllegalViewOperationException(
              "Trying to remove an out of order view index:"
                  + indexToRemoveFromViewGroup
                  + " view tag: "
                  + tag
                  + "\n detail: "
                  + buildDebugDetail(viewToManage, viewManager, indicesToRemove, viewsToAdd, tagsToDelete));
        }

        // Removing the highest index first keeps the lower indices still to be removed pointing at
        // the same children.
        viewManager.removeViewAt(viewToManage, indexToRemoveFromViewGroup);
        indexToRemove = indexToRemoveFromViewGroup;
      }
    }

    // Deletion runs after removal, so destroyed views are already detached from this parent. An
    // unknown tag throws after any earlier removals and deletions have already been applied.
    if (tagsToDelete != null) {
      for (int i = 0; i < tagsToDelete.length; i++) {
        int tagToDelete = tagsToDelete[i];
        View viewToDestroy = uiImplementation.getView(tagToDelete);
        if (viewToDestroy != null) {
          dropView(viewToDestroy);
        } else {
          throw new IllegalViewOperationException(
              "Trying to destroy unknown view tag: "
                  + tagToDelete
                  + "\n detail: "
                  + buildDebugDetail(viewToManage, viewManager, indicesToRemove, viewsToAdd, tagsToDelete));
        }
      }
    }

    // Views are inserted in array order, and each mIndex refers to the child list as it stands
    // after the inserts before it, so the order of viewsToAdd matters.
    if (viewsToAdd != null) {
      for (int i = 0; i < viewsToAdd.length; i++) {
        ViewAtIndex viewAtIndex = viewsToAdd[i];
        View viewToAdd = uiImplementation.getView(viewAtIndex.mTag);
        if (viewToAdd == null) {
          throw new IllegalViewOperationException(
              "Trying to add unknown view tag: "
                  + viewAtIndex.mTag
                  + "\n detail: "
                  + buildDebugDetail(viewToManage, viewManager, indicesToRemove, viewsToAdd, tagsToDelete));
        }
        viewManager.addView(viewToManage, viewToAdd, viewAtIndex.mIndex);
      }
    }
  }

  /**
   * Calls onDropViewInstance on the view before its children, then handles any still-registered
   * children depth-first, and unregisters the view and its manager last. The view's id is used as
   * its React tag. A view with no registered manager returns without touching its children or the
   * registry.
   */
  protected synchronized void dropView(View view) {
    UiThreadUtil.assertOnUiThread();
    if (view == null) {
      return;
    }
    int reactTag = view.getId();
    ViewManager viewManager = uiImplementation.getViewManagerForTag(reactTag);
    if (viewManager == null) {
      return;
    } else {
      viewManager.onDropViewInstance(view);
    }
    if (view instanceof ViewGroup && viewManager instanceof ViewGroupManager) {
      // Drop the children that are still registered, then detach all children
      ViewGroup viewGroup = (ViewGroup) view;
      ViewGroupManager viewGroupManager = (ViewGroupManager) viewManager;
      // Walks from the last child to the first. Only children still registered in uiImplementation
      // are dropped recursively, but removeAllViews then detaches every child.
      for (int i = viewGroupManager.getChildCount(viewGroup) - 1; i >= 0; i--) {
        View child = viewGroupManager.getChildAt(viewGroup, i);
        if (uiImplementation.getView(child.getId()) != null) {
          dropView(child);
        }
      }
      viewGroupManager.removeAllViews(viewGroup);
    }
    uiImplementation.removeView(reactTag);
    uiImplementation.removeViewManager(reactTag);
  }

  /**
   * Builds the detail text for manageChildren exceptions. A null parent skips the children
   * section, and each null array skips its own section. Entries end with a comma and wrap every
   * stepCount items; for example, 20 children print as one line of 16 ids and one line of 4.
   * viewsToAdd entries print as [index,tag].
   */
  static String buildDebugDetail(
      ViewGroup parentViewToManage,
      ViewGroupManager viewGroupManager,
      @Nullable int[] indicesToRemove,
      @Nullable ViewAtIndex[] viewsToAdd,
      @Nullable int[] tagsToDelete) {
    StringBuilder viewsDetail = new StringBuilder();
    // Number of entries printed per line in every section.
    int stepCount = 16;

    if (parentViewToManage != null) {
      viewsDetail.append("View tag:").append(parentViewToManage.getId()).append("\n");
      viewsDetail.append("  children(")
          .append(viewGroupManager.getChildCount(parentViewToManage))
          .append("): [\n");
      for (int i = 0; i < viewGroupManager.getChildCount(parentViewToManage); i += stepCount) {
        for (int j = 0;
             j < stepCount && i + j < viewGroupManager.getChildCount(parentViewToManage);
             j++) {
          viewsDetail
              .append(viewGroupManager.getChildAt(parentViewToManage, i + j).getId() + ",");
        }
        viewsDetail.append("\n");
      }
      viewsDetail.append(" ],\n");
    }

    if (indicesToRemove != null) {
      viewsDetail.append("  indicesToRemove(")
          .append(indicesToRemove.length)
          .append("): [\n");
      for (int i = 0; i < indicesToRemove.length; i += stepCount) {
        for (int j = 0; j < stepCount && i + j < indicesToRemove.length; j++) {
          viewsDetail.append(indicesToRemove[i + j] + ",");
        }
        viewsDetail.append("\n");
      }
      viewsDetail.append(" ],\n");
    }

    if (viewsToAdd != null) {
      viewsDetail.append("  viewsToAdd(").append(viewsToAdd.length).append("): [\n");
      for (int i = 0; i < viewsToAdd.length; i += stepCount) {
        for (int j = 0; j < stepCount && i + j < viewsToAdd.length; j++) {
          viewsDetail
              .append(
                  "[" + viewsToAdd[i + j].mIndex + "," + viewsToAdd[i + j].mTag + "],");
        }
        viewsDetail.append("\n");
      }
      viewsDetail.append(" ],\n");
    }

    if (tagsToDelete != null) {
      viewsDetail.append("  tagsToDelete(").append(tagsToDelete.length).append("): [\n");
      for (int i = 0; i < tagsToDelete.length; i += stepCount) {
        for (int j = 0; j < stepCount && i + j < tagsToDelete.length; j++) {
          viewsDetail.append(tagsToDelete[i + j] + ",");
        }
        viewsDetail.append("\n");
      }
      // The tagsToDelete section is always printed last, so its closing bracket has no trailing
      // comma.
      viewsDetail.append(" ]\n");
    }

    return viewsDetail.toString();
  }

}
