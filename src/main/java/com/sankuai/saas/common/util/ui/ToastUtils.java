package com.sankuai.saas.common.util.ui;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.common.util.toast.SaasToast;
import com.sankuai.saas.common.util.toast.ToastStyle;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * All toasts share one SaasToast, so each new toast overwrites the icon, text and
 * style of the previous one.
 */
public class ToastUtils {

  /**
   * @param text 需要显示的 Text
   *
   * @param duration 显示时间 {@link Toast#LENGTH_SHORT}或{@link Toast#LENGTH_LONG}
   */
  private static void showToast(@Nullable final String icon, @NonNull final String text, final int duration) {
    // A new style each call, so settings from an earlier call do not carry over into this toast.
    ToastStyle toastStyle = new ToastStyle();
    toastStyle.setDuration(duration);
    dispatchToast(icon, text, toastStyle);
  }

  private static void dispatchToast(@Nullable final String icon, @NonNull final String text, final ToastStyle toastStyle) {
    // On the main thread the toast shows at once; from other threads it is posted, so it appears
    // only after this method returns.
    if (Utils.isMainThread()) {
      showToastNow(icon, text, toastStyle);
    } else {
      MainHandlerSchedulers.post(() -> showToastOnMain(icon, text, toastStyle));
    }
  }

  private static void showToastNow(@Nullable String icon, @NonNull String text, ToastStyle toastStyle) {
    final SaasToast toast = InnerHolder.toast;
    toast.applyStyle(toastStyle);
    toast.setIcon(icon);
    toast.setText(text);
    // The hook is installed only when the switch is on; an unset switch counts as on.
    if (BundlePlatform.getService(HornService.class).getBoolean("uikit_toast_hook_enable", true)) {
      toast.installHook();
    }
    toast.show();
  }

  private static void showToastOnMain(String icon, String text, ToastStyle toastStyle) {
    showToastNow(icon, text, toastStyle);
  }

  /**
   * string id 的toast
   *
   * @param resId R.string.XxXxx 格式
   * @param duration {@link Toast#LENGTH_SHORT}或{@link Toast#LENGTH_LONG}
   */
  private static void showResToast(
      @StringRes int resId,
      final int duration) {
    // A resource id of 0 shows nothing.
    if (resId != 0) {
      final String strContent = SaContext.getContext().getResources().getString(resId);
      showToast("", strContent, duration);
    }
  }

  /**
   * object toast
   *
   * @param obj 展示的object，object为null时不展示，展示内容为 object 的 toString 结果
   * @param duration {@link Toast#LENGTH_SHORT}或{@link Toast#LENGTH_LONG}
   */
  private static void showObjectToast(@Nullable final Object obj, final int duration) {
    if (obj != null) {
      showToast("", obj.toString(), duration);
    }
  }

  /**
   * 长toast
   *
   * @param resId R.string.XxXxx 格式
   */
  public static void showLongToast(@StringRes int resId) {
    showResToast(resId, Toast.LENGTH_LONG);
  }

  /**
   * 长 toast
   *
   * @param obj 参数不为空时， 依赖参数 {@link Object#toString()} 方法
   */
  public static void showLongToast(@Nullable final Object obj) {
    showObjectToast(obj, Toast.LENGTH_LONG);
  }

  /**
   * 短toast
   *
   * @param resId R.string.XxXxx 格式
   */
  public static void showShortToast(@StringRes int resId) {
    showResToast(resId, Toast.LENGTH_SHORT);
  }

  /**
   * 短toast
   *
   * @param obj 参数不为空时， 依赖参数 {@link Object#toString()} 方法
   */
  public static void showShortToast(@Nullable final Object obj) {
    showObjectToast(obj, Toast.LENGTH_SHORT);
  }

  public static void showStyledToast(@Nullable String icon, @NonNull String text, ToastStyle toastStyle) {
    dispatchToast(icon, text, toastStyle);
  }

  /**
   * The JVM initializes this holder once, on first access, and does so thread-safely; SaContext
   * must hold a context by then.
   */
  private static class InnerHolder {
    private static final SaasToast toast = new SaasToast(SaContext.getContext());
  }
}
