/*
 * Null-tolerant wrappers for showing and dismissing platform dialogs and both kinds of dialog
 * fragment, framework android.app and androidx. Each call catches any exception from the
 * underlying show or dismiss, logs it as a warning under the DialogUtils tag, and carries on. The
 * show methods report the outcome as a boolean instead of crashing, and the dismiss methods report
 * nothing.
 */
package com.sankuai.saas.common.util.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.SaLogger;

@SuppressWarnings("UnusedDeclaration")
public class DialogUtils {

  /**
   * 展示dialog时的异常被包裹在 try-catch 中，该方法返回 true 代表成功展示了dialog，返回false则代表展示失败
   */
  public static boolean showDialog(Dialog dialog) {
    if (dialog != null) {
      try {
        dialog.show();
        return true;
      } catch (Exception e) {
        SaLogger.warnWithThrowable("DialogUtils", "showDialog exception", e);
      }
    }
    return false;
  }

  public static void dismissDialog(@Nullable Dialog dialog) {
    if (dialog != null) {
      try {
        dialog.dismiss();
      } catch (Exception e) {
        SaLogger.warnWithThrowable("DialogUtils", "dismissDialog exception", e);
      }
    }
  }

  public static boolean showDialogFragment2(
      final DialogFragment dialogFragment,
      final android.app.FragmentManager fragmentManager,
      final String tag) {
    // A missing fragment or manager skips the call and reports false, the same result as a show
    // that threw. show commits a fragment transaction, which throws once the host's state has been
    // saved, and that case also ends in false.
    if (dialogFragment != null && fragmentManager != null) {
      try {
        dialogFragment.show(fragmentManager, tag);
        return true;
      } catch (Exception e) {
        SaLogger.warnWithThrowable("DialogUtils", "showDialogFragment2 exception", e);
      }
    }
    return false;
  }

  public static boolean showSupportDialogFragment(
      final androidx.fragment.app.DialogFragment dialogFragment,
      final androidx.fragment.app.FragmentManager fragmentManager,
      final String tag) {
    if (dialogFragment != null && fragmentManager != null) {
      try {
        dialogFragment.show(fragmentManager, tag);
        return true;
      } catch (Exception e) {
        SaLogger.warnWithThrowable("DialogUtils", "showDialogFragment exception", e);
      }
    }
    return false;
  }

  public static void dismissDialogFragment2(@Nullable DialogFragment dialogFragment) {
    if (dialogFragment != null) {
      try {
        // dismissAllowingStateLoss lets the dismissal go through even after the host has saved its
        // state, instead of throwing.
        dialogFragment.dismissAllowingStateLoss();
      } catch (Exception e) {
        SaLogger.warnWithThrowable("DialogUtils", "dismissDialogFragment2 exception", e);
      }
    }
  }

  public static void dismissSupportDialogFragment(
      @Nullable androidx.fragment.app.DialogFragment dialogFragment) {
    if (dialogFragment != null) {
      try {
        dialogFragment.dismissAllowingStateLoss();
      } catch (Exception e) {
        SaLogger.warnWithThrowable("DialogUtils", "dismissDialogFragment exception", e);
      }
    }
  }
}
