/*
 * Tracks one gesture: the down point, and whether later move events have strayed beyond the system
 * touch slop from that point on either axis.
 */
package com.meituan.metrics.view.event;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.meituan.metrics.Metrics;

public class TouchRecord {
  public boolean moved;
  public float currentX;
  public float currentY;
  public float downX;
  public float downY;
  
  public void recordDown(MotionEvent event) {
    this.downX = event.getX();
    this.downY = event.getY();
  }
  
  public void recordMove(MotionEvent event) {
    if (!this.moved) {
      Context context = Metrics.getInstance().getContext();
      int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.currentX = event.getX();
      this.currentY = event.getY();
      // Once either axis exceeds the slop, moved stays true, and later moves no longer update
      // currentX or currentY.
      if (Math.abs(this.downX - this.currentX) > touchSlop || Math.abs(this.downY - this.currentY) > touchSlop)
        this.moved = true; 
    } 
  }
}
