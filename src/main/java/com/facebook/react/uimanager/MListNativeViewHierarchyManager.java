package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * The list's own view registry: the views it creates are kept here by tag, made by the view
 * managers of the manager it is built on, which also resolves the tags it does not hold (the root
 * and host views).
 */
public class MListNativeViewHierarchyManager extends NativeViewHierarchyManager {

  private final NativeViewHierarchyManager delegate;

  public MListNativeViewHierarchyManager(NativeViewHierarchyManager delegate) {
    super(delegate.mViewManagers);
    this.delegate = delegate;
  }

  @Override
  public synchronized View resolveView(int tag) {
    try {
      return super.resolveView(tag);
    } catch (IllegalViewOperationException e) {
      return delegate.resolveView(tag);
    }
  }

  @Override
  public synchronized ViewManager resolveViewManager(int tag) {
    try {
      return super.resolveViewManager(tag);
    } catch (IllegalViewOperationException e) {
      return delegate.resolveViewManager(tag);
    }
  }

  public synchronized View createView(ThemedReactContext themedContext, int tag, String className,
      @Nullable ReactStylesDiffMap initialProps, @Nullable Object extraData) {
    ViewManager viewManager = mViewManagers.get(className);
    View view = viewManager.createView(tag, themedContext, initialProps);
    addView(tag, view);
    mTagsToViewManagers.put(tag, viewManager);
    if (extraData != null) {
      viewManager.updateExtraData(view, extraData);
    }
    return view;
  }

  public synchronized void updateProperties(int tag, String className,
      @Nullable ReactStylesDiffMap props, View view, @Nullable Object extraData) {
    ViewManager viewManager = mViewManagers.get(className);
    if (props != null) {
      viewManager.updateProperties(view, props);
    }
    if (extraData != null) {
      viewManager.updateExtraData(view, extraData);
    }
  }

  /** Children are added as views; tagsToAdd, where given, names the added views' tags in order. */
  public synchronized void manageChildren(String className, View view,
      @Nullable int[] indicesToRemove, @Nullable ViewAtIndexExtra[] viewsToAdd,
      @Nullable int[] tagsToDelete, @Nullable int[] tagsToAdd) {
    ViewGroupManager viewManager = (ViewGroupManager) mViewManagers.get(className);
    ViewGroup parent = (ViewGroup) view;
    if (indicesToRemove != null) {
      for (int i = indicesToRemove.length - 1; i >= 0; i--) {
        viewManager.removeViewAt(parent, indicesToRemove[i]);
      }
    }
    if (viewsToAdd != null) {
      for (int i = 0; i < viewsToAdd.length; i++) {
        View child = viewsToAdd[i].mView;
        if (child.getParent() instanceof ViewGroup) {
          ((ViewGroup) child.getParent()).removeView(child);
        }
        viewManager.addView(parent, child, viewsToAdd[i].mIndex);
        if (tagsToAdd != null) {
          addView(tagsToAdd[i], child);
        }
      }
    }
    if (tagsToDelete != null) {
      for (int tagToDelete : tagsToDelete) {
        View child = resolveView(tagToDelete);
        if (child.getParent() == parent) {
          parent.removeView(child);
        }
        dropView(child);
      }
    }
  }

  /** Lays the view out (the tag's own view where none is given) at the given frame. */
  public synchronized void updateLayout(int tag, int x, int y, int width, int height,
      @Nullable View viewToLayout) {
    View view = viewToLayout != null ? viewToLayout : resolveView(tag);
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(x, y, x + width, y + height);
  }

  /** Drops the view and the views under it from this registry, telling their view managers. */
  public synchronized void dropView(View view) {
    int tag = view.getId();
    ViewManager viewManager = mTagsToViewManagers.get(tag);
    if (viewManager != null) {
      viewManager.onDropViewInstance(view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        if (mTagsToViewManagers.get(group.getChildAt(i).getId()) != null) {
          dropView(group.getChildAt(i));
        }
      }
    }
    dropView(tag);
  }
}
