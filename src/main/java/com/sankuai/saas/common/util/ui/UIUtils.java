/*
 * Static helpers for navigation, screen size, the soft keyboard, unit conversion and system-bar
 * flags. The conversions read density from the SaContext context and round to the nearest integer.
 * The immersive helpers OR one fixed flag set into a root view's system UI visibility and leave
 * the other bits alone. The activity and dialog overloads of setImmersiveMode differ from
 * setImmersiveModeForView only in how they reach that root view.
 */
package com.sankuai.saas.common.util.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.Preconditions;

/**
 * UI工具类
 *
 */
@SuppressWarnings("unused")
public final class UIUtils {

  /**
   * Instances are refused; the class is used only through its static methods.
   */
  private UIUtils() {
    throw new IllegalStateException("shouldn't init instance");
  }

  /**
   * SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
   */
  private static final int immersiveUiFlags = 0x1006;

  /**
   * Starts the launcher's home screen as a new task; FLAG_ACTIVITY_NEW_TASK is needed when the
   * context is not an activity. A failed start is logged and ignored.
   */
  public static void backToHome(@NonNull Context context) {
    Preconditions.requireNonNullWithMessage(context, "the context shouldn't be null");
    Intent home = new Intent(Intent.ACTION_MAIN);
    home.addCategory(Intent.CATEGORY_HOME);
    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(home);
    } catch (Exception e) {
      SaLogger.warnWithThrowable("UIUtils", "backToHome exception", e);
      Log.d("Back2Home", "back to home fail");
    }
  }

  /**
   * Finishes the activity unless it is null or already finishing.
   */
  public static void finishActivity(@Nullable Activity activity) {
    if (activity != null && !activity.isFinishing()) {
      activity.finish();
    }
  }

  public static int getScreenHeight(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    // getMetrics gives the area available to the app, which can be smaller than the physical
    // screen when system bars take space.
    wm.getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics.heightPixels;
  }

  public static int getScreenWidth(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics.widthPixels;
  }

  public static void hideKeyboard(View v) {
    try {
      InputMethodManager imm =
          (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Skipped when no view is active in the input method; hiding goes through the view's
      // application window token.
      if (imm != null && imm.isActive()) {
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
      }
    } catch (Exception e) {
      SaLogger.debugWithThrowable("uiutils", "hide keyboard fail", e);
    }
  }

  public static int dpToPx(float dp) {
    final float scale = SaContext.getContext().getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density 2.75
    // gives 27.5 + 0.5, so 28.
    return (int) (dp * scale + 0.5f);
  }

  /**
   * 对 view 所在的顶层 view 设置沉浸式
   *
   * @param contentView 需要设置为沉浸式的view
   */
  public static void setImmersiveModeForView(@NonNull View contentView) {
    // Same value as the class's immersiveUiFlags.
    final int FLAG_ENABLE_IMMERSIVE = 0x1006;
    View correctView = contentView;
    // Climbs until the parent is no longer a View, which stops at the top-level view of the
    // hierarchy.
    while (correctView.getParent() instanceof View) {
      correctView = (View) correctView.getParent();
    }
    final int baseSystemUiVisibility = correctView.getSystemUiVisibility();
    // Nothing is written when the XOR is zero, meaning the value already equals this flag set
    // exactly, or when the XOR is negative.
    final boolean immersiveModeEnable =
        (baseSystemUiVisibility ^ FLAG_ENABLE_IMMERSIVE) > 0;
    if (immersiveModeEnable) {
      correctView.setSystemUiVisibility(baseSystemUiVisibility | FLAG_ENABLE_IMMERSIVE);
    }
  }

  public static void setImmersiveModeForWindow(@Nullable Window dialogWindow) {
    if (dialogWindow == null) {
      return;
    }
    final View decorView = dialogWindow.getDecorView();
    final int baseSystemUiVisibility = decorView.getSystemUiVisibility();
    final boolean immersiveModeEnable =
        (baseSystemUiVisibility ^ immersiveUiFlags) > 0;
    if (immersiveModeEnable) {
      decorView.setSystemUiVisibility(baseSystemUiVisibility | immersiveUiFlags);
    }
  }

  public static void setFullScreen(Activity activity, boolean isFullScreen) {
    // Does nothing below Android M. The layout flags let content extend under the status bar, and
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect. The bar
    // turns transparent in full screen and white otherwise.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Window window = activity.getWindow();
      View decorView = window.getDecorView();
      int option = decorView.getSystemUiVisibility();
      if (isFullScreen) {
        option |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      } else {
        option &=
            ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      }
      decorView.setSystemUiVisibility(option);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(isFullScreen ? Color.TRANSPARENT : Color.WHITE);
    }
  }

  public static void setImmersiveMode(@NonNull Activity activity) {
    setImmersiveModeForWindow(activity.getWindow());
  }

  public static void setImmersiveMode(@NonNull Dialog dialog) {
    setImmersiveModeForWindow(dialog.getWindow());
  }

  public static void showKeyboard(View v) {
    try {
      InputMethodManager imm =
          (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(v, 0);
      }
    } catch (Exception e) {
      SaLogger.debugWithThrowable("uiutils", "show keyboard fail", e);
    }
  }

  /**
   * 将 px 值转换为 dp 值
   */
  public static int pxToDp(float pxValue) {
    final float scale = SaContext.getContext().getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
  }

  /**
   * 将px值转换为sp值
   */
  public static int pxToSp(float pxValue) {
    // scaledDensity includes the user's font size setting, so sp conversions change with it while
    // dp ones do not. Both directions round to nearest, like dpToPx.
    final float fontScale = SaContext.getContext().getResources().getDisplayMetrics().scaledDensity;
    return (int) (pxValue / fontScale + 0.5f);
  }

  /**
   * 将sp值转换为px值
   */
  public static int spToPx(float spValue) {
    final float fontScale = SaContext.getContext().getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }
}
