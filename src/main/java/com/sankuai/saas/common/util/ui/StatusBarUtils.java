/*
 * Status-bar helpers: font colour through ImmersionBar, and the bar's height in dp read from
 * system resources.
 */
package com.sankuai.saas.common.util.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import com.gyf.barlibrary.ImmersionBar;
import com.sankuai.saas.common.util.SaContext;
import com.yunxian.immerse.manager.ImmerseGlobalConfig;

public final class StatusBarUtils {

  private StatusBarUtils() {
    throw new IllegalArgumentException("shouldn't init instance");
  }

  public static void setStatusBarDarkFont(@NonNull Activity activity, boolean isDarkFont) {

    ImmersionBar immersionBar = ImmersionBar.with(activity);
    // Dark status-bar icons exist only from Android M. Older versions instead darken the bar with
    // 0.3 alpha for dark font, or leave it clear otherwise.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      immersionBar.statusBarDarkFont(isDarkFont);
    } else {
      immersionBar.statusBarAlpha(isDarkFont ? 0.3f : 0.0f);
    }
    immersionBar.init();

  }

  public static int getStatusBarHeight() {
    final Resources res = SaContext.getContext().getResources();
    // getIdentifier returns 0 when the system has no such dimension, and the code then falls back
    // to ImmerseGlobalConfig. The result is returned in dp, so 72 px at density 3.0 comes back as
    // 24.
    int statusBarHeightResId = res.getIdentifier("status_bar_height", "dimen", "android");
    int result;
    if (statusBarHeightResId != 0) {
      result = res.getDimensionPixelSize(statusBarHeightResId);
    } else {
      result = ImmerseGlobalConfig.getInstance().getStatusBarHeight();
    }
    return UIUtils.pxToDp(result);
  }

  public static void destroyStatusBar(Activity activity) {
    ImmersionBar.with(activity).destroy();
  }
}
