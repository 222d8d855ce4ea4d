// Stand-in for the React Native UI manager: registry of native views by React tag, with the view
// managers that create and update them.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;

import java.util.Collections;

/**
 * Keeps views and view managers by tag: createView registers both, later updates resolve them and
 * throw IllegalViewOperationException for an unknown tag, and every method is synchronized on the
 * manager.
 */
public class NativeViewHierarchyManager {

    private final SparseArray<View> mTagsToViews = new SparseArray<>();
    protected final SparseArray<ViewManager> mTagsToViewManagers = new SparseArray<>();
    protected final ViewManagerRegistry mViewManagers;

    public NativeViewHierarchyManager() {
        this(new ViewManagerRegistry(Collections.<ViewManager>emptyList()));
    }

    public NativeViewHierarchyManager(ViewManagerRegistry viewManagers) {
        mViewManagers = viewManagers;
    }

    public synchronized void addView(int tag, View view) {
        mTagsToViews.put(tag, view);
    }

    /**
     * Only the two map entries go here, unlike React Native, which also drops the view's child
     * views and tells its view manager the instance is dropped.
     */
    public synchronized void dropView(int tag) {
        mTagsToViews.remove(tag);
        mTagsToViewManagers.remove(tag);
    }

    public synchronized View resolveView(int tag) {
        View view = mTagsToViews.get(tag);
        if (view == null) {
            throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
        }
        return view;
    }

    public synchronized ViewManager resolveViewManager(int tag) {
        ViewManager viewManager = mTagsToViewManagers.get(tag);
        if (viewManager == null) {
            throw new IllegalViewOperationException("ViewManager for tag " + tag + " could not be found");
        }
        return viewManager;
    }

    public synchronized void createView(ThemedReactContext themedContext, int tag, String className, ReactStylesDiffMap initialProps) {
        ViewManager viewManager = mViewManagers.get(className);
        View view = viewManager.createView(tag, themedContext, initialProps);
        mTagsToViews.put(tag, view);
        mTagsToViewManagers.put(tag, viewManager);
    }

    public synchronized void updateProperties(int tag, ReactStylesDiffMap props) {
        resolveViewManager(tag).updateProperties(resolveView(tag), props);
    }

    public synchronized void updateViewExtraData(int tag, Object extraData) {
        resolveViewManager(tag).updateExtraData(resolveView(tag), extraData);
    }

    public synchronized void updateLayout(int parentTag, int tag, int x, int y, int width, int height) {
        View view = resolveView(tag);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(x, y, x + width, y + height);
    }

    public synchronized void manageChildren(int tag, int[] indicesToRemove, ViewAtIndex[] viewsToAdd, int[] tagsToDelete) {
        ViewGroup parent = (ViewGroup) resolveView(tag);
        if (indicesToRemove != null) {
            for (int i = indicesToRemove.length - 1; i >= 0; i--) {
                parent.removeViewAt(indicesToRemove[i]);
            }
        }
        if (viewsToAdd != null) {
            for (ViewAtIndex viewAtIndex : viewsToAdd) {
                parent.addView(resolveView(viewAtIndex.mTag), viewAtIndex.mIndex);
            }
        }
        if (tagsToDelete != null) {
            for (int tagToDelete : tagsToDelete) {
                View view = resolveView(tagToDelete);
                if (view.getParent() == parent) {
                    parent.removeView(view);
                }
                dropView(tagToDelete);
            }
        }
    }

    public synchronized void setChildren(int tag, ReadableArray childrenTags) {
        ViewGroup parent = (ViewGroup) resolveView(tag);
        for (int i = 0; i < childrenTags.size(); i++) {
            parent.addView(resolveView(childrenTags.getInt(i)), i);
        }
    }
}
