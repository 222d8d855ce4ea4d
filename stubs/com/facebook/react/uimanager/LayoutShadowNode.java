// Stand-in for the React Native UI manager: the shadow node of ordinary laid-out views.
package com.facebook.react.uimanager;

public class LayoutShadowNode extends ReactShadowNodeImpl {
}
