// Stand-in for the React Native UI manager: a shadow node (there is no layout engine behind it:
// the layout values are those a layout pass set, and calculating a layout gives the node the size
// it is given; its own props are applied to its view, not kept here).
package com.facebook.react.uimanager;

import java.util.ArrayList;

/**
 * Holds a node's children and native children in two lists made on first add, each child pointing
 * back to its parent. Tree changes and prop updates set the update flag, setLayout sets the
 * new-layout flag, and markUpdateSeen clears both. Native offsets are counted anew on each call
 * from the children's contributions.
 */
public class ReactShadowNodeImpl implements ReactShadowNode<ReactShadowNodeImpl> {

    private int mReactTag;
    private String mViewClassName;
    private int mRootTag;
    private ReactShadowNodeImpl mParent;
    private ArrayList<ReactShadowNodeImpl> mChildren;
    private ReactShadowNodeImpl mNativeParent;
    private ArrayList<ReactShadowNodeImpl> mNativeChildren;
    private boolean mIsLayoutOnly;
    private boolean mNodeUpdated = true;
    private boolean mHasNewLayout;
    private float mLayoutX, mLayoutY, mLayoutWidth, mLayoutHeight;
    private int mScreenX, mScreenY, mScreenWidth, mScreenHeight;
    private ThemedReactContext mThemedContext;
    private boolean mShouldNotifyOnLayout;
    private Integer mWidthMeasureSpec;
    private Integer mHeightMeasureSpec;

    @Override
    public int getReactTag() {
        return mReactTag;
    }

    @Override
    public void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    @Override
    public String getViewClass() {
        return mViewClassName;
    }

    @Override
    public void setViewClassName(String viewClassName) {
        mViewClassName = viewClassName;
    }

    @Override
    public int getRootTag() {
        return mRootTag;
    }

    @Override
    public void setRootTag(int rootTag) {
        mRootTag = rootTag;
    }

    @Override
    public int getChildCount() {
        return mChildren == null ? 0 : mChildren.size();
    }

    @Override
    public ReactShadowNodeImpl getChildAt(int i) {
        if (mChildren == null) {
            throw new ArrayIndexOutOfBoundsException("Index " + i + " out of bounds: node has no children");
        }
        return mChildren.get(i);
    }

    @Override
    public void addChildAt(ReactShadowNodeImpl child, int i) {
        if (mChildren == null) {
            mChildren = new ArrayList<>(4);
        }
        mChildren.add(i, child);
        child.mParent = this;
        markUpdated();
    }

    @Override
    public ReactShadowNodeImpl removeChildAt(int i) {
        if (mChildren == null) {
            throw new ArrayIndexOutOfBoundsException("Index " + i + " out of bounds: node has no children");
        }
        ReactShadowNodeImpl removed = mChildren.remove(i);
        removed.mParent = null;
        markUpdated();
        return removed;
    }

    @Override
    public int indexOf(ReactShadowNodeImpl child) {
        return mChildren == null ? -1 : mChildren.indexOf(child);
    }

    @Override
    public ReactShadowNodeImpl getParent() {
        return mParent;
    }

    public boolean isVirtual() {
        return false;
    }

    @Override
    public NativeKind getNativeKind() {
        return isVirtual() || isLayoutOnly() ? NativeKind.NONE : NativeKind.PARENT;
    }

    @Override
    public void setIsLayoutOnly(boolean isLayoutOnly) {
        mIsLayoutOnly = isLayoutOnly;
    }

    @Override
    public boolean isLayoutOnly() {
        return mIsLayoutOnly;
    }

    @Override
    public void addNativeChildAt(ReactShadowNodeImpl child, int nativeIndex) {
        if (child.mNativeParent != null) {
            throw new IllegalStateException("Native child already has a native parent");
        }
        if (mNativeChildren == null) {
            mNativeChildren = new ArrayList<>(4);
        }
        mNativeChildren.add(nativeIndex, child);
        child.mNativeParent = this;
    }

    @Override
    public ReactShadowNodeImpl removeNativeChildAt(int i) {
        ReactShadowNodeImpl removed = mNativeChildren.remove(i);
        removed.mNativeParent = null;
        return removed;
    }

    @Override
    public int getNativeChildCount() {
        return mNativeChildren == null ? 0 : mNativeChildren.size();
    }

    @Override
    public int indexOfNativeChild(ReactShadowNodeImpl nativeChild) {
        return mNativeChildren == null ? -1 : mNativeChildren.indexOf(nativeChild);
    }

    @Override
    public ReactShadowNodeImpl getNativeParent() {
        return mNativeParent;
    }

    /** The native views a node puts into its native parent: its own, or (collapsed) its children's. */
    private int getTotalNativeNodeContributionToParent() {
        if (getNativeKind() != NativeKind.NONE) {
            return 1;
        }
        // Counted anew on each call by walking collapsed children, where React Native keeps a
        // running total that it updates as children are added and removed.
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getTotalNativeNodeContributionToParent();
        }
        return total;
    }

    @Override
    public int getNativeOffsetForChild(ReactShadowNodeImpl child) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ReactShadowNodeImpl current = getChildAt(i);
            if (current == child) {
                return index;
            }
            index += current.getTotalNativeNodeContributionToParent();
        }
        throw new RuntimeException("Child " + child.getReactTag() + " was not a child of " + mReactTag);
    }

    public void markUpdated() {
        mNodeUpdated = true;
    }

    public boolean hasUnseenUpdates() {
        return mNodeUpdated;
    }

    @Override
    public void markUpdateSeen() {
        mNodeUpdated = false;
        if (hasNewLayout()) {
            markLayoutSeen();
        }
    }

    @Override
    public boolean hasUpdates() {
        return mNodeUpdated || hasNewLayout();
    }

    @Override
    public void removeAllNativeChildren() {
        if (mNativeChildren != null) {
            for (int i = mNativeChildren.size() - 1; i >= 0; i--) {
                mNativeChildren.get(i).mNativeParent = null;
            }
            mNativeChildren.clear();
        }
    }

    @Override
    public void removeAndDisposeAllChildren() {
        if (getChildCount() == 0) {
            return;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ReactShadowNodeImpl child = mChildren.remove(i);
            child.mParent = null;
            child.dispose();
        }
        markUpdated();
    }

    /** Nothing is held outside the node here (no layout engine node to free). */
    @Override
    public void dispose() {
    }

    @Override
    public void setThemedContext(ThemedReactContext themedContext) {
        mThemedContext = themedContext;
    }

    @Override
    public ThemedReactContext getThemedContext() {
        return mThemedContext;
    }

    @Override
    public void updateProperties(ReactStylesDiffMap props) {
        markUpdated();
    }

    /** A plain node has nothing to prepare. */
    @Override
    public void onBeforeLayout(NativeViewHierarchyOptimizer nativeViewHierarchyOptimizer) {
    }

    public void setShouldNotifyOnLayout(boolean shouldNotifyOnLayout) {
        mShouldNotifyOnLayout = shouldNotifyOnLayout;
    }

    @Override
    public boolean shouldNotifyOnLayout() {
        return mShouldNotifyOnLayout;
    }

    @Override
    public Iterable<? extends ReactShadowNode> calculateLayoutOnChildren() {
        return mChildren;
    }

    @Override
    public void calculateLayout(float width, float height) {
        setLayout(mLayoutX, mLayoutY, Float.isNaN(width) ? mLayoutWidth : width, Float.isNaN(height) ? mLayoutHeight : height);
    }

    public void setMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
    }

    @Override
    public Integer getWidthMeasureSpec() {
        return mWidthMeasureSpec;
    }

    @Override
    public Integer getHeightMeasureSpec() {
        return mHeightMeasureSpec;
    }

    /** Hands the node's extra data to the queue; a plain node has none. */
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    }

    /** What a layout pass sets. */
    public void setLayout(float x, float y, float width, float height) {
        mLayoutX = x;
        mLayoutY = y;
        mLayoutWidth = width;
        mLayoutHeight = height;
        mHasNewLayout = true;
    }

    public boolean hasNewLayout() {
        return mHasNewLayout;
    }

    public void markLayoutSeen() {
        mHasNewLayout = false;
    }

    @Override
    public float getLayoutX() {
        return mLayoutX;
    }

    @Override
    public float getLayoutY() {
        return mLayoutY;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    @Override
    public int getScreenX() {
        return mScreenX;
    }

    @Override
    public int getScreenY() {
        return mScreenY;
    }

    @Override
    public int getScreenWidth() {
        return mScreenWidth;
    }

    @Override
    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * Screen values change only through these setters, unlike React Native, where a layout pass
     * rounds them from the layout values.
     */
    public void setScreenX(int screenX) {
        mScreenX = screenX;
    }

    public void setScreenY(int screenY) {
        mScreenY = screenY;
    }

    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }
}
