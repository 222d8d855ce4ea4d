/*
 * View, dialog and unit helpers that work from the context supplied by SaContext. The display
 * metrics are read once, when the class loads, and shared by dpToPx, spToPx and the screen size
 * getters. A context must therefore be available before any member of the class is first used. The
 * child-view helpers throw on null arguments rather than ignoring them, and they size new children
 * to match the parent.
 */
package com.sankuai.saas.common.util.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;

import java.lang.reflect.Method;

/**
 * UI工具类
 */

public class ViewUtils {

  private static final DisplayMetrics displayMetrics =
      SaContext.getContext().getResources().getDisplayMetrics();

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static boolean toggleChildView(
      final ViewGroup layout,
      final ViewGroup childView) {
    // Null arguments throw instead of being skipped, unlike deselectTextViews.
    if (layout == null || childView == null) {
      throw new RuntimeException("Add or remove empty view.");
    }
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Whether to add or remove is decided by membership in layout; a child held by another parent
    // is detached from it first. Returns true when the child was added.
    if (childView.getParent() != layout) {
      if (childView.getParent() instanceof ViewGroup) {
        ((ViewGroup) childView.getParent()).removeView(childView);
      }
      layout.addView(childView, params);
      return true;
    } else {
      layout.removeView(childView);
      return false;
    }
  }

  public static void deselectTextViews(TextView... textViews) {
    // A null array or null entries are skipped.
    if (textViews == null) {
      return;
    }
    for (TextView textview : textViews) {
      if (textview != null) {
        textview.setSelected(false);
      }
    }
  }

  /**
   * 创建一个根据参数设定位置的dialog
   *
   * @param context context
   * @param layoutRes dialog的布局
   * @param x dialog的x位置，相对于左上角，单位dp
   * @param y dialog的y位置，相对于左上角，单位dp
   */
  public static Dialog createPositionedDialog(Context context, int layoutRes, int x, int y) {
    Dialog dialog = new Dialog(context);
    UIUtils.setImmersiveMode(dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(layoutRes);

    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);

    Window window = dialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // Offsets use system density and truncate: 10 dp at density 2.75 gives 27 px. With LEFT|TOP
    // gravity, x and y are measured from the top-left corner.
    params.x = (int) (x * Resources.getSystem().getDisplayMetrics().density);
    params.y = (int) (y * Resources.getSystem().getDisplayMetrics().density);
    params.gravity = Gravity.LEFT | Gravity.TOP;
    window.setAttributes(params);

    return dialog;
  }

  /**
   * 禁止EditText使用系统输入法
   */
  public static void disableSoftInput(EditText editText) {
    try {
      // getMethod also finds public methods inherited from TextView. Where the method is absent,
      // the exception is logged and the EditText is left unchanged.
      Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
      method.setAccessible(true);
      method.invoke(editText, false);
    } catch (Exception e) {
      SaLogger.warnWithThrowable("ViewUtils", "forbidSystemIME exception", e);
    }
  }

  public static int dpToPx(float dp) {
    // applyDimension returns a float and the cast truncates, so 10 dp at density 2.75 gives 27
    // here, where UIUtils.dpToPx rounds to 28.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
  }

  public static Drawable getDrawableCompat(@DrawableRes int drawableId) {
    return ContextCompat.getDrawable(SaContext.getContext(), drawableId);
  }

  public static int getDimenPixelSize(@DimenRes int dimenResId) {
    return SaContext.getContext().getResources().getDimensionPixelSize(dimenResId);
  }

  /**
   * 手机号脱敏，第4到第7位显示成 “****”。
   */
  public static String maskPhoneNumber(final String phone) {
    // Null, empty and strings of six or fewer characters come back as given. For 12345678901 the
    // result is 123****8901, and a seven-character string keeps only its first three characters.
    if (TextUtils.isEmpty(phone) || phone.length() <= 6) {
      return phone;
    }

    final StringBuilder cryptographic = new StringBuilder();
    final int size = phone.length();
    for (int i = 0; i < size; i++) {
      char ch = phone.charAt(i);
      if (i < 3 || i > 6) {
        cryptographic.append(ch);
      } else {
        cryptographic.append('*');
      }
    }

    return cryptographic.toString();
  }

  /**
   * 把某个view变成一个Layout唯一的孩子,或者说只有它是可见的,其他的不可见
   *
   * @param layout ViewGroup
   * @param childView 顶层
   */
  public static void showOnlyChildView(final ViewGroup layout, final View childView) {
    if (layout == null || childView == null) {
      throw new RuntimeException("show empty view.");
    }
    // An absent child is added first at match-parent size. The count is read afterwards, so the
    // loop includes it. Every other child becomes GONE, not just invisible.
    final int ind = layout.indexOfChild(childView);
    if (ind == -1) {
      layout.addView(
          childView,
          new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    final int childCount = layout.getChildCount();
    View childTemp;
    for (int i = 0; i < childCount; i++) {
      childTemp = layout.getChildAt(i);
      if (childTemp == childView) {
        childTemp.setVisibility(View.VISIBLE);
      } else {
        childTemp.setVisibility(View.GONE);
      }
    }
  }

  public static int getScreenHeight() {
    return displayMetrics.heightPixels;
  }

  public static int getScreenWidth() {
    return displayMetrics.widthPixels;
  }

  public static int spToPx(float sp) {
    // Truncates like dpToPx, using the metrics stored at class load.
    return (int)
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
  }
}
