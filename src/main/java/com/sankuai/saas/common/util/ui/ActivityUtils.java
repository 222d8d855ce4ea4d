/*
 * Switches a window into and out of immersive mode by setting or clearing three groups of bits
 * together: window flags through WindowUtils, one bit of the window's
 * LayoutParams.systemUiVisibility, and six SYSTEM_UI flags on the decor view. The enter and exit
 * paths use the same values. Exit removes exactly what enter added and leaves every other bit in
 * place. The Activity overloads only pass on the activity's window, and all four run on the main
 * thread.
 */
package com.sankuai.saas.common.util.ui;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.yunxian.immerse.utils.WindowUtils;

public class ActivityUtils {

  @MainThread
  public static void exitImmersiveMode(@NonNull Activity activity) {
    exitImmersiveMode(activity.getWindow());
  }

  @MainThread
  public static void exitImmersiveMode(@NonNull Window window) {
    WindowUtils.clearFlags(window, 1536);
    WindowManager.LayoutParams attrs = window.getAttributes();
    // The attributes are changed on the object getAttributes returns and then handed back through
    // setAttributes, which is what makes the window apply the change.
    attrs.systemUiVisibility = removeSystemUiFlags(attrs.systemUiVisibility, 1);
    window.setAttributes(attrs);
    final View decorView = window.getDecorView();
    int systemUiFlags =
        View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    // Reading the current decor flags first means bits set elsewhere survive the write below; only
    // the six listed flags change.
    final int oriSystemUiState = decorView.getSystemUiVisibility();
    decorView.setSystemUiVisibility(removeSystemUiFlags(oriSystemUiState, systemUiFlags));
  }

  @MainThread
  public static void enterImmersiveMode(@NonNull Activity activity) {
    enterImmersiveMode(activity.getWindow());
  }

  @MainThread
  public static void enterImmersiveMode(@NonNull Window window) {
    WindowUtils.addFlags(window, 1536);
    final WindowManager.LayoutParams attrs = window.getAttributes();
    attrs.systemUiVisibility = addSystemUiFlags(attrs.systemUiVisibility, 1);
    window.setAttributes(attrs);
    final View decorView = window.getDecorView();
    final int systemUiFlags =
        View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    final int oriSystemUiState = decorView.getSystemUiVisibility();
    decorView.setSystemUiVisibility(addSystemUiFlags(oriSystemUiState, systemUiFlags));
  }

  /**
   * Bitwise helpers shared by both modes. For oriState 0b0110 and changes 0b0011, addSystemUiFlags
   * gives 0b0111 and removeSystemUiFlags gives 0b0100.
   */
  public static int addSystemUiFlags(int oriState, int changes) {
    return oriState | changes;
  }

  public static int removeSystemUiFlags(int oriState, int changes) {
    return oriState & ~changes;
  }

  /**
   * 参数可为null，为null时视为已销毁
   */
  public static boolean isActivityDestroyed(Activity activity) {
    return activity == null || activity.isDestroyed();
  }
}
