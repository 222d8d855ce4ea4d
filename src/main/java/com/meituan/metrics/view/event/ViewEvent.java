/*
 * Mutable holder for what one touch recorded about a view or the window: identifiers, class name,
 * size, screen and frame positions, scroll offsets at down and up, and window touch points. Point
 * fields start at (0, 0) rather than null, so readers can take coordinates without a null check
 * unless a setter stores null. The JSON builders in ViewMotionEventModel treat an all-zero
 * touch-up point or hit frame as unset.
 */
package com.meituan.metrics.view.event;

import android.graphics.Point;
import android.graphics.PointF;

public class ViewEvent {
  private String className;
  
  private String descriptionId;
  
  private Point hitViewFrame = new Point(0, 0);
  
  private int height;
  
  /**
   * Public, and read directly by the JSON builders to choose the scrollViewInfos branch;
   * setScrollable is its only setter.
   */
  public boolean scrollable;
  
  private Point scrollViewFrame = new Point(0, 0);
  
  private Point touchDownOffset = new Point(0, 0);
  
  private PointF touchDownInWindow = new PointF(0.0F, 0.0F);
  
  private PointF touchUpInWindow = new PointF(0.0F, 0.0F);
  
  private Point touchUpOffset = new Point(0, 0);
  
  private String viewId;
  
  private int width;
  
  /**
   * Width and height are always set together; the builders emit them as w and h of a frame object.
   */
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  public String getClassName() {
    return this.className;
  }
  
  public String getDescriptionId() {
    return this.descriptionId;
  }
  
  public Point getTouchDownOffset() {
    return this.touchDownOffset;
  }
  
  public int getHeight() {
    return this.height;
  }
  
  public Point getScrollViewFrame() {
    return this.scrollViewFrame;
  }
  
  public Point getHitViewFrame() {
    return this.hitViewFrame;
  }
  
  public PointF getTouchDownInWindow() {
    return this.touchDownInWindow;
  }
  
  public PointF getTouchUpInWindow() {
    return this.touchUpInWindow;
  }
  
  public Point getTouchUpOffset() {
    return this.touchUpOffset;
  }
  
  public String getViewId() {
    return this.viewId;
  }
  
  public int getWidth() {
    return this.width;
  }
  
  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }
  
  public void setClassName(String className) {
    this.className = className;
  }
  
  public void setDescriptionId(String descriptionId) {
    this.descriptionId = descriptionId;
  }
  
  /**
   * The setters store the given reference and the getters return the stored object itself, so a
   * caller that mutates a Point changes this event.
   */
  public void setTouchDownOffset(Point touchDownOffset) {
    this.touchDownOffset = touchDownOffset;
  }
  
  public void setScrollViewFrame(Point scrollViewFrame) {
    this.scrollViewFrame = scrollViewFrame;
  }
  
  public void setHitViewFrame(Point hitViewFrame) {
    this.hitViewFrame = hitViewFrame;
  }
  
  public void setTouchDownInWindow(PointF touchDownInWindow) {
    this.touchDownInWindow = touchDownInWindow;
  }
  
  public void setTouchUpInWindow(PointF touchUpInWindow) {
    this.touchUpInWindow = touchUpInWindow;
  }
  
  public void setTouchUpOffset(Point touchUpOffset) {
    this.touchUpOffset = touchUpOffset;
  }
  
  public void setViewId(String viewId) {
    this.viewId = viewId;
  }
}
