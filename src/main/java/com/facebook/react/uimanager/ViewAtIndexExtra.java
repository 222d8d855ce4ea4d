package com.facebook.react.uimanager;

import android.view.View;

/**
 * A view (not a tag) and the index it goes to in its parent.
 */
public class ViewAtIndexExtra {

  public final View mView;
  public final int mIndex;

  public ViewAtIndexExtra(View view, int index) {
    mView = view;
    mIndex = index;
  }
}
