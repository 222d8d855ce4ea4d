/*
 * Callback given the Activity, key code and KeyEvent of a key event, returning a boolean.
 */
package com.sankuai.saas.foundation.appevent.callback;

import android.app.Activity;
import android.view.KeyEvent;

public interface OnKeyEventListener {

    boolean onKeyEvent(Activity activity, int keyCode, KeyEvent event);
}
