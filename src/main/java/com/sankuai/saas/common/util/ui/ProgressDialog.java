/*
 * A small square, undimmed, title-less dialog whose image spins while it is attached to a window.
 * The constructor builds the window once. Attach and detach start and stop the rotation. Every
 * focus change reapplies the immersive flags through UIUtils.
 */
package com.sankuai.saas.common.util.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.R;

public class ProgressDialog extends Dialog {

  private final ImageView progressImage;
  /**
   * Kept to load the rotation animation on each attach.
   */
  private final Context context;

  public ProgressDialog(@NonNull Context context) {
    this(context, false);
  }

  public ProgressDialog(@NonNull Context context, boolean isCancelable) {
    super(context, R.style.saas_common_util_CommonDialog);
    this.context = context;
    // requestWindowFeature has to come before setContentView, because the platform rejects feature
    // requests once content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(isCancelable);
    setCanceledOnTouchOutside(isCancelable);
    setContentView(R.layout.saas_common_uikit_progress_bar);
    final Window window = getWindow();

    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.dimAmount = 0f; // 取消dialog的Dim
      params.width = params.height = ViewUtils.getDimenPixelSize((R.dimen.saas_common_util_D80));
      params.gravity = Gravity.CENTER;
      window.setAttributes(params);

      window.setBackgroundDrawableResource(R.drawable.saas_common_util_progress_dialog_bg);

      UIUtils.setImmersiveModeForWindow(window);
    }
    progressImage = (ImageView) findViewById(R.id.pb_img);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Clearing first drops any animation left from an earlier attach before a fresh one starts
    // from the beginning.
    progressImage.clearAnimation();
    progressImage.startAnimation(
        AnimationUtils.loadAnimation(context, R.anim.saas_common_util_progress_bar_rotate));
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    progressImage.clearAnimation();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    UIUtils.setImmersiveModeForWindow(getWindow());
  }

  @Override
  public void show() {
    // The window is non-focusable while super.show() adds it, so it cannot take focus at that
    // moment. The flag is cleared right after, so the dialog can take focus and receive keys from
    // then on.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    super.show();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }
}
