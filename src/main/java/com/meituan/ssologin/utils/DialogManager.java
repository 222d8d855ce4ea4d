/*
 * Tracks at most one ordinary dialog and one progress spinner for a context, so a screen can show
 * alerts, confirmations, bottom-sheet pickers or a loading spinner and close them all in one call.
 * Each show method first calls dismissDialogs, then builds a dialog and stores it in the dialog
 * field, so the next show or dismiss closes it. The spinner is also kept in progressDialog. The
 * loading flag records whether the spinner is up: showLoading checks it, and dismissal clears it.
 * Row choices and button presses reach callers through the two listener interfaces.
 */
package com.meituan.ssologin.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.meituan.ssologin.R;

import java.util.List;

public class DialogManager {

  private Context context;
  /**
   * Set only by showProgress, and then it holds the same object as dialog.
   */
  private Dialog progressDialog;
  /**
   * The most recently shown dialog of any kind, replaced by each show method.
   */
  private Dialog dialog;
  /**
   * True from showProgress until the spinner is dismissed, and keeps showLoading from stacking
   * spinners.
   */
  boolean loading = false;

  public DialogManager(Context context) {
    this.context = context;
  }

  /**
   * Logs any dismiss failure and clears both references in finally, so a failed dismiss never
   * leaves a stale reference for the next call. After showProgress both fields point to the
   * spinner. loading is reset here only when progressDialog was set.
   */
  public void dismissDialogs() {
    try {
      if (dialog != null) {
        dialog.dismiss();
      }
      if (progressDialog != null) {
        progressDialog.dismiss();
        loading = false;
      }
    } catch (Exception e) {
      Utils.logException(e);
    } finally {
      dialog = null;
      progressDialog = null;
    }
  }

  /**
   * Does not clear dialog, so after showProgress that field still refers to the spinner. loading
   * is reset by the spinner's dismiss listener.
   */
  public void dismissProgressDialog() {
    try {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    } catch (Throwable e) {
      Utils.logException(e);
    } finally {
      progressDialog = null;
    }
  }

  public void showAlert(String alert) {
    dismissDialogs();

    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    builder.setMessage(alert);
    // The positive button opens the dialer with a fixed tel: URI. The negative button's empty
    // listener still closes the dialog through the default AlertDialog behaviour.
    builder.setPositiveButton(R.string.call_6000, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:01000000000"));
        context.startActivity(intent);
      }
    });
    builder.setNegativeButton(R.string.sso_ignore, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    // show() builds and displays the dialog in one step, and the reference is kept so
    // dismissDialogs can close it.
    dialog = builder.show();
  }

  /**
   * Rows appear in list order, and the listener gets the 0-based position. The listener must not
   * be null because clicks call it directly. Tapping a row does not close the sheet; only the
   * cancel button or dismissDialogs does.
   */
  public void showBottomSheet(final List<String> items, final OnDialogItemClickListener listener) {
    dismissDialogs();
    final BottomSheetDialog dialog = new BottomSheetDialog(context);
    View contentView = LayoutInflater.from(context).inflate(R.layout.mail_details_chat_bottom_sheet_layout, null, false);
    LinearLayout content = contentView.findViewById(R.id.content);

    for (int i = 0; i < items.size(); i++) {
      final int index = i;
      TextView item = new TextView(context);
      // Each row is 48dp tall, with a 0.5dp divider between rows but not after the last one. Three
      // items give row, line, row, line, row.
      item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPxFromContext(context, 48)));
      item.setText(items.get(index));
      item.setTextSize(17);
      item.setTextColor(context.getResources().getColor(R.color.color_333333));
      item.setGravity(Gravity.CENTER);

      TypedValue value = new TypedValue();
      // Resolves selectableItemBackground to a resource id, then reads that attribute from it to
      // get the pressed-state drawable. recycle releases the TypedArray, so a fresh one is
      // obtained for every row.
      context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
      int[] attribute = new int[]{android.R.attr.selectableItemBackground};
      TypedArray array = context.getTheme().obtainStyledAttributes(value.resourceId, attribute);
      Drawable selectableItemDrawable = array.getDrawable(0);
      item.setBackground(selectableItemDrawable);
      array.recycle();
      // The final copy index makes each listener report its own row rather than the loop's last
      // value.
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(index);
        }
      });

      content.addView(item);
      if (i < items.size() - 1) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPxFromContext(context, 0.5f)));
        line.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
        content.addView(line);
      }
    }

    contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.setContentView(contentView);

    // The design_bottom_sheet container exists only after setContentView, so the behaviour must be
    // looked up after that call.
    BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet));
    dialog.show();
    this.dialog = dialog;//方便后面统一dismiss

    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//弹出就展开全部
  }

  /**
   * Works like showBottomSheet, but rows take SpannableStringBuilder text, so spans such as
   * colours or bold stay in the rows.
   */
  public void showSpannableBottomSheet(final List<SpannableStringBuilder> items, final OnDialogItemClickListener listener) {
    dismissDialogs();
    final BottomSheetDialog dialog = new BottomSheetDialog(context);
    View contentView = LayoutInflater.from(context).inflate(R.layout.mail_details_chat_bottom_sheet_layout, null, false);
    LinearLayout content = contentView.findViewById(R.id.content);

    for (int i = 0; i < items.size(); i++) {
      final int index = i;
      TextView item = new TextView(context);
      item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPxFromContext(context, 48)));
      item.setText(items.get(index));
      item.setTextSize(17);
      item.setTextColor(context.getResources().getColor(R.color.color_333333));
      item.setGravity(Gravity.CENTER);

      TypedValue value = new TypedValue();
      context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
      int[] attribute = new int[]{android.R.attr.selectableItemBackground};
      TypedArray array = context.getTheme().obtainStyledAttributes(value.resourceId, attribute);
      Drawable selectableItemDrawable = array.getDrawable(0);
      item.setBackground(selectableItemDrawable);
      array.recycle();
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(index);
        }
      });

      content.addView(item);
      if (i < items.size() - 1) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPxFromContext(context, 0.5f)));
        line.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
        content.addView(line);
      }
    }

    contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.setContentView(contentView);

    BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet));
    dialog.show();
    this.dialog = dialog;//方便后面统一dismiss

    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//弹出就展开全部
  }

  public void showTitledBottomSheet(String title, final List<String> items, final OnDialogItemClickListener listener) {
    dismissDialogs();
    final BottomSheetDialog dialog = new BottomSheetDialog(context);
    // This second layout holds a title view. A null or empty title hides it with GONE, so no blank
    // space remains above the rows.
    View contentView = LayoutInflater.from(context).inflate(R.layout.mail_details_chat_bottom_sheet_layout2, null, false);
    TextView titleView = contentView.findViewById(R.id.sheet_title);
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
      titleView.setVisibility(View.VISIBLE);
    } else {
      titleView.setVisibility(View.GONE);
    }

    LinearLayout content = contentView.findViewById(R.id.content);

    for (int i = 0; i < items.size(); i++) {
      final int index = i;
      TextView item = new TextView(context);
      item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPxFromContext(context, 48)));
      item.setText(items.get(index));
      item.setTextSize(17);
      item.setTextColor(context.getResources().getColor(R.color.color_333333));
      item.setGravity(Gravity.CENTER);

      TypedValue value = new TypedValue();
      context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
      int[] attribute = new int[]{android.R.attr.selectableItemBackground};
      TypedArray array = context.getTheme().obtainStyledAttributes(value.resourceId, attribute);
      Drawable selectableItemDrawable = array.getDrawable(0);
      item.setBackground(selectableItemDrawable);
      array.recycle();
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onItemClick(index);
        }
      });

      content.addView(item);
      if (i < items.size() - 1) {
        View line = new View(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPxFromContext(context, 0.5f)));
        line.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
        content.addView(line);
      }
    }

    contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.setContentView(contentView);

    BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet));
    dialog.show();
    this.dialog = dialog;//方便后面统一dismiss

    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//弹出就展开全部
  }

  public void showConfirmDialog(String alert, final OnCustomDialogListener customListener, String cancelText, String confirmButtonText) {
    dismissDialogs();

    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.sso_common_alert_dialog_style);
    builder.setMessage(alert);

    // Both buttons close everything through dismissDialogs before calling the listener, so a
    // dialog the listener opens is not closed by this one. A null listener only closes the dialog.
    builder.setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dismissDialogs();
        if (customListener != null) {
          customListener.onConfirm();
        }
      }
    });
    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dismissDialogs();
        if (customListener != null) {
          customListener.onCancel();
        }
      }
    });
    dialog = builder.show();
  }

  /**
   * loading中的dialog不可取消
   */
  public void showLoading() {
    // Does nothing while loading is true, so repeated calls keep a single spinner. Errors are
    // logged, not thrown.
    try {
      if (loading) {
        return;
      }
      showProgress(context.getString(R.string.sso_login_loading));
    } catch (Throwable e) {
      Utils.logException(e);

    }
  }

  public void showCustomAlert(String alert, final OnCustomDialogListener customListener, String cancelText, String btnText) {
    dismissDialogs();
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    builder.setMessage(alert);
    // A button is added only when its text is non-empty. With both texts empty, the dialog shows
    // just the message and closes only by back press or an outside tap.
    if (!TextUtils.isEmpty(btnText)) {
      builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dismissDialogs();
          if (customListener != null) {
            customListener.onConfirm();
          }
        }
      });
    }
    if (!TextUtils.isEmpty(cancelText)) {
      builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dismissDialogs();
          if (customListener != null) {
            customListener.onCancel();
          }
        }
      });
    }

    dialog = builder.show();
  }

  /**
   * Shows an indeterminate spinner that back press and outside taps cannot dismiss, with an
   * optional message. The dismiss listener clears loading whichever path closes it.
   */
  public void showProgress(String message) {
    try {
      // Closes any earlier dialog first. If that was a spinner, loading is also reset, so the
      // check in showLoading cannot block this new one.
      dismissDialogs();
      ProgressDialog progressDialog = new ProgressDialog(context);
      progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          loading = false;
        }
      });
      progressDialog.setIndeterminate(true);
      if (!TextUtils.isEmpty(message)) {
        progressDialog.setMessage(message);
      }
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(false);
      // Stored in both fields, so either dismiss method can close it.
      dialog = progressDialog;
      this.progressDialog = progressDialog;
      // Set before show, so a showLoading call made while the spinner is opening returns early.
      loading = true;
      progressDialog.show();
    } catch (Throwable e) {
      Utils.logException(e);
    }
  }

  public interface OnDialogItemClickListener {
    /**
     * index is the position of the tapped row in the list given to the show method.
     */
    void onItemClick(int index);
  }

  public interface OnCustomDialogListener {
    /**
     * Called after dismissDialogs has already closed the dialog.
     */
    void onConfirm();

    void onCancel();
  }
}
