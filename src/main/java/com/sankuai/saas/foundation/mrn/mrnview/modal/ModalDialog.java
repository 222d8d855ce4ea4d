/*
 * A Dialog that can pass touches it leaves unhandled down to the Activity beneath it, depending on
 * the pointer-events mode given through setPointerEvents.
 */
package com.sankuai.saas.foundation.mrn.mrnview.modal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.PointerEvents;

public class ModalDialog extends Dialog {


  private Activity mActivity;
  private PointerEvents mPointerEvents;

  public ModalDialog(@NonNull Context context) {
    super(context);
    // The context must be an Activity; any other Context makes this cast throw ClassCastException.
    // The same holds for every constructor.
    mActivity = (Activity) context;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean result = super.dispatchTouchEvent(ev);
    // Only touches the dialog did not consume are forwarded, and only in BOX_NONE or NONE mode;
    // with no mode set (null) or any other mode, the dialog's own result is returned.
    if (!result && (mPointerEvents == PointerEvents.BOX_NONE
      || mPointerEvents == PointerEvents.NONE)) {
      // A finishing Activity gets no forwarded touches, and false is returned.
      if (mActivity != null && !mActivity.isFinishing()) {
        return mActivity.dispatchTouchEvent(ev);
      }
    }
    return result;
  }

  public ModalDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    mActivity = (Activity) context;

  }

  protected ModalDialog(@NonNull Context context, boolean cancelable,
    @Nullable DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    mActivity = (Activity) context;
  }

  public void setPointerEvents(PointerEvents mPointerEvents) {
    this.mPointerEvents = mPointerEvents;
  }
}
