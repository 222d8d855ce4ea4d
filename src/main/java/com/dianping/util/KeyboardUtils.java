/*
 * Shows and hides the soft keyboard through the input method service. hideKeyboard acts at once,
 * and showKeyboardDelayed focuses a view after 300 ms. The controller from
 * createSoftKeyboardController turns show and hide into handler messages that wait 200 ms; for
 * show it then retries showSoftInput by reflection every 100 ms until the input method reports
 * active or the retries run out. Each Handler binds to the Looper of the thread that creates it.
 */
package com.dianping.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class KeyboardUtils
{
  public static SoftKeyboardController createSoftKeyboardController(View paramView)
  {
    return new SoftKeyboardHandler(paramView);
  }

  /**
   * HIDE_NOT_ALWAYS asks for the keyboard to be hidden unless it was forced open.
   */
  public static void hideKeyboard(View paramView) {
    ((InputMethodManager)paramView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(paramView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public static boolean isLegacySdk() {
    // Uses the old string SDK field; true only for "1" or "2", in which case the controller
    // ignores every message.
    String str = Build.VERSION.SDK;
    return ("2".equals(str)) || ("1".equals(str));
  }

  public static void showKeyboardDelayed(View paramView) {
    new PopKeyboardHandler(paramView).sendEmptyMessageDelayed(PopKeyboardHandler.FOCUS, 300L);
  }

  private static class PopKeyboardHandler extends Handler
  {
    private static final int FOCUS = 1;
    /**
     * A weak reference lets the view be collected during the delay; if it is gone, the message
     * does nothing.
     */
    private final WeakReference<View> viewRef;

    PopKeyboardHandler(View paramView)
    {
      this.viewRef = new WeakReference(paramView);
    }

    @Override
    public void handleMessage(Message paramMessage)
    {
      if ((paramMessage.what == FOCUS) && (this.viewRef.get() != null)) {
        this.viewRef.get().requestFocus();
        ((InputMethodManager)this.viewRef.get().getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
      super.handleMessage(paramMessage);
    }
  }

  private static class SoftKeyboardHandler extends Handler
    implements KeyboardUtils.SoftKeyboardController
  {
    final boolean legacySdk = KeyboardUtils.isLegacySdk();
    /**
     * Shared by the retry loop and reset by every show or hide request, so each new request starts
     * with a fresh budget.
     */
    int retryCount = 0;
    final View view;

    public SoftKeyboardHandler(View paramView)
    {
      this.view = paramView;
    }

    @Override
    public void handleMessage(Message paramMessage)
    {
      if (this.legacySdk) {
        return;
      }
      switch (paramMessage.what) {
      // A show request cancels any pending show or hide attempt, so the latest request wins, then
      // starts attempting after 200 ms.
      case 1:
        this.retryCount = 0;
        removeMessages(2);
        removeMessages(4);
        sendEmptyMessageDelayed(2, 200L);
        break;
      case 2:
        // keep asking for the keyboard until the input method reports active
        if (this.view.isShown())
          try {
            Object localObject = this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Method localMethod3 = localObject.getClass().getDeclaredMethod("showSoftInput", new Class[] { View.class, Integer.TYPE });
            localMethod3.invoke(localObject, new Object[] { this.view, Integer.valueOf(1) });
            // The post-increment compares the old value, so attempts stop once it reaches 11, at
            // most 12 showSoftInput calls; retries while the view is hidden use the same counter.
            if (this.retryCount++ > 10)
              break;
            localMethod3 = localObject.getClass().getDeclaredMethod("isActive", new Class[0]);
            if (((Boolean)localMethod3.invoke(localObject, new Object[0])).booleanValue())
              break;
          } catch (Exception localException) {
            localException.printStackTrace();
            break;
          }
        else if (this.retryCount++ > 10)
          break;
        // Scheduled only if the budget is not spent and isActive did not return true.
        sendEmptyMessageDelayed(2, 100L);
        break;
      // Hide mirrors show but makes a single attempt with no retry.
      case 3:
        this.retryCount = 0;
        removeMessages(2);
        removeMessages(4);
        sendEmptyMessageDelayed(4, 200L);
        break;
      case 4:
        try {
          Object localObject = this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          Method localMethod2 = localObject.getClass().getDeclaredMethod("hideSoftInputFromWindow", new Class[] { IBinder.class, Integer.TYPE });
          localMethod2.invoke(localObject, new Object[] { this.view.getWindowToken(), Integer.valueOf(2) });
        } catch (Exception localException) {
          localException.printStackTrace();
        }
      }
    }

    @Override
    public void hide() {
      sendEmptyMessage(3);
    }

    @Override
    public void show() {
      // Both requests go through the message queue, so repeated calls are allowed and only the
      // last one within the 200 ms window takes effect.
      sendEmptyMessage(1);
    }
  }

  public static abstract interface SoftKeyboardController
  {
    public abstract void hide();

    public abstract void show();
  }
}
