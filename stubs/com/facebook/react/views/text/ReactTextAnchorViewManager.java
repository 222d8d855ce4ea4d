// Stand-in for the React Native text component: base of the view managers of text views.
package com.facebook.react.views.text;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;

public abstract class ReactTextAnchorViewManager<T extends View, C extends LayoutShadowNode> extends BaseViewManager<T, C> {
}
