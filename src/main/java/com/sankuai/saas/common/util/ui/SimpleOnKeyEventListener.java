/*
 * Splits raw key events into down, up, click and long-press callbacks. It tracks, per key code,
 * whether a press has been seen and whether it has turned into a long press. Subclasses override
 * only the callbacks they need. onKeyDown and onKeyUp return true by default, which consumes the
 * event.
 */
package com.sankuai.saas.common.util.ui;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;

import com.sankuai.saas.foundation.appevent.callback.OnKeyEventListener;

public abstract class SimpleOnKeyEventListener implements OnKeyEventListener {

  private final SparseBooleanArray downKeyCodeMap = new SparseBooleanArray();
  private final SparseBooleanArray longKeyCodeMap = new SparseBooleanArray();

  @Override
  public boolean onKeyEvent(Activity activity, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (!event.isLongPress()) {
        downKeyCodeMap.put(keyCode, true);
      } else if (!longKeyCodeMap.get(keyCode, false)) {
        longKeyCodeMap.put(keyCode, true);
        onLongKeyDown(activity, keyCode, event);
      }
      return onKeyDown(activity, keyCode, event);
    } else if (event.getAction() == KeyEvent.ACTION_UP) {
      final boolean isDown = downKeyCodeMap.get(keyCode, false);
      final boolean isLongKey = longKeyCodeMap.get(keyCode, false);
      // A quick press and release gives a click; a press that became a long press gives none. Both
      // maps are cleared on up, so the next press of the key starts fresh.
      if (isDown && !isLongKey) {
        onKeyClick(activity, keyCode, event);
      }
      downKeyCodeMap.delete(keyCode);
      longKeyCodeMap.delete(keyCode);
      return onKeyUp(activity, keyCode, event);
    }
    return false;
  }

  public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
    return true;
  }

  public void onKeyClick(Activity activity, int keyCode, KeyEvent event) {}

  public void onLongKeyDown(Activity activity, int keyCode, KeyEvent event) {
  }

  public boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
    return true;
  }
}
