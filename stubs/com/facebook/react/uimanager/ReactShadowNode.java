// Stand-in for the React Native UI manager: a node of the shadow (layout) tree.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {

    int getReactTag();

    void setReactTag(int reactTag);

    String getViewClass();

    void setViewClassName(String viewClassName);
}
