/*
 * RecyclerView whose fling discards horizontal velocity, so only vertical flings keep scrolling
 * after release.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NoFlingRecyclerView extends RecyclerView{
  public NoFlingRecyclerView(Context context) {
    super(context);
  }

  public NoFlingRecyclerView(
      Context context,
      @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public NoFlingRecyclerView(
      Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // Zeroing velocityX before delegating means a purely horizontal fling passes 0,0 and produces
    // no fling.
    velocityX = 0;
    return super.fling(velocityX, velocityY);
  }
}
