// Stand-in for the React Native text component: the shadow node that lays out a <Text>.
package com.facebook.react.views.text;

import com.facebook.react.uimanager.LayoutShadowNode;

public class ReactTextShadowNode extends LayoutShadowNode {
}
