// Stand-in for the React Native UI manager: a node of the shadow (layout) tree, with its children
// and the native children it hosts.
package com.facebook.react.uimanager;

/**
 * Declares a shadow node's two trees, its children and the native children it hosts, with its tag,
 * root tag, view class, layout values and update flags.
 */
public interface ReactShadowNode<T extends ReactShadowNode> {

    int getReactTag();

    void setReactTag(int reactTag);

    String getViewClass();

    void setViewClassName(String viewClassName);

    int getRootTag();

    void setRootTag(int rootTag);

    int getChildCount();

    T getChildAt(int i);

    void addChildAt(T child, int i);

    T removeChildAt(int i);

    int indexOf(T child);

    T getParent();

    NativeKind getNativeKind();

    void setIsLayoutOnly(boolean isLayoutOnly);

    boolean isLayoutOnly();

    void addNativeChildAt(T child, int nativeIndex);

    T removeNativeChildAt(int i);

    int getNativeChildCount();

    int indexOfNativeChild(T nativeChild);

    T getNativeParent();

    int getNativeOffsetForChild(T child);

    int getScreenX();

    int getScreenY();

    int getScreenWidth();

    int getScreenHeight();

    void removeAllNativeChildren();

    void removeAndDisposeAllChildren();

    void dispose();

    void setThemedContext(ThemedReactContext themedContext);

    ThemedReactContext getThemedContext();

    void updateProperties(ReactStylesDiffMap props);

    void onBeforeLayout(NativeViewHierarchyOptimizer nativeViewHierarchyOptimizer);

    boolean hasUpdates();

    void markUpdateSeen();

    boolean shouldNotifyOnLayout();

    Iterable<? extends ReactShadowNode> calculateLayoutOnChildren();

    void calculateLayout(float width, float height);

    Integer getWidthMeasureSpec();

    Integer getHeightMeasureSpec();

    float getLayoutX();

    float getLayoutY();
}
