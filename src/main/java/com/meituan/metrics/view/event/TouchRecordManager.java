/*
 * Keeps a lazily created shared instance that holds the touch record of the latest gesture,
 * starting a fresh record on each down event and passing move events to it.
 */
package com.meituan.metrics.view.event;

import android.view.MotionEvent;

public class TouchRecordManager {
  private static TouchRecordManager instance;
  
  private TouchRecord touchRecord;
  
  public static TouchRecordManager getInstance() {
    // Creation happens inside the class lock, so concurrent first calls get the same instance.
    synchronized (TouchRecordManager.class) {
      if (instance == null)
        instance = new TouchRecordManager(); 
      return instance;
    } 
  }
  
  /**
   * Every down replaces the record, and events arriving before any down are dropped.
   */
  public void onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      this.touchRecord = new TouchRecord();
      this.touchRecord.recordDown(event);
    } else {
      if (this.touchRecord == null)
        return; 
      if (event.getAction() == MotionEvent.ACTION_MOVE)
        this.touchRecord.recordMove(event); 
    } 
  }
  
  public TouchRecord getTouchRecord() {
    return this.touchRecord;
  }
}
