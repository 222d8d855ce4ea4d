/*
 * Registers touchables and forwards MotionEvents with optional variadic source info.
 */
package com.meituan.android.mrn.component.list.event;

import android.view.MotionEvent;

public interface ITouchEventDispatcher {

  void addTouchable(MTouchableInterface touchable);

  void dispatchTouchEvent(MotionEvent event, Object ...srcInfo);

}
