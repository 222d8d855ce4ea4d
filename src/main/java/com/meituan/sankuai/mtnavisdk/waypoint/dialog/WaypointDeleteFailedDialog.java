/*
 * Bottom dialog shown after a waypoint removal fails, offering cancel and retry. It works like the
 * confirm dialog: views are bound in onCreate, each button dismisses before calling the listener,
 * and show arms an 8-second auto-dismiss that every dismiss clears. Unlike the confirm dialog,
 * touching outside does not close it, and each button listener is attached only when its view is
 * found.
 */
package com.meituan.sankuai.mtnavisdk.waypoint.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;

public class WaypointDeleteFailedDialog extends BaseDialog {
  /**
   * Any message on this handler dismisses the dialog; show posts the only one.
   */
  private final Handler dismissHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(@NonNull Message msg) {
      dismiss();
      return false;
    }
  });

  private View backgroundView;//背景区域
  private MultifunctionLinearLayout cancelButton;//取消按钮
  private MultifunctionLinearLayout retryButton;//重试按钮
  private TextView cancelTitleView;//取消文字
  private TextView retryTitleView;//重试文字
  /**
   * Only its color is set here; the text comes from the layout.
   */
  private TextView titleView;//标题：删除失败
  private OnButtonClickListener buttonClickListener;//底部按钮点击事件监听器

  public WaypointDeleteFailedDialog(@NonNull Context context, @NonNull ILifeCycleProxy lifeCycleProxy) {
    super(context, ResourceProxy.Styles.WaypointDialog, lifeCycleProxy);
  }

  private void bindClickListeners() {
    //底部取消和重试按钮
    if (cancelButton != null) {
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
          if (buttonClickListener != null) {
            buttonClickListener.onCancelClick();
          }
        }
      });
    }
    if (retryButton != null) {
      retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Retry dismisses first; the controller then resends its pendingIndex.
          dismiss();
          if (buttonClickListener != null) {
            buttonClickListener.onRetryClick();
          }
        }
      });
    }

  }

  private void initViews() {
    backgroundView = findViewById(ResourceProxy.ViewId.mtnv_cl_waypoint_dialog_bg);//背景
    titleView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_tv_delete_failed_title);//标题：删除失败
    cancelButton = (MultifunctionLinearLayout) findViewById(ResourceProxy.ViewId.mtnv_btn_delete_failed_cancel);//取消按钮
    retryButton = (MultifunctionLinearLayout) findViewById(ResourceProxy.ViewId.mtnv_btn_delete_failed_retry);//重试按钮
    cancelTitleView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_tv_delete_failed_cancel_title);//取消按钮文字
    retryTitleView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_tv_delete_failed_retry_title);//重试按钮文字
    bindClickListeners();
    // Colors follow the night mode current at creation; a later setDayNightMode call re-themes the
    // views.
    setDayNightMode(MNStyleManager.isNightMode());
  }

  @Override
  public void setDayNightMode(boolean night) {
    super.setDayNightMode(night);
    MNStyleManager.setBackgroundDrawableRes(backgroundView, ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_21);//背景
    MNStyleManager.setTextColorRes(titleView, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);//标题
    // The buttons receive the night flag directly; the other views get the same resource ids in
    // both modes.
    cancelButton.setDayAndNightModel(night);
    retryButton.setDayAndNightModel(night);
    MNStyleManager.setTextColorRes(cancelTitleView, ResourceProxy.ColorId.mtnv_color_gray_button_text);//取消文字
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Passing null removes every pending message, so the timer cannot fire after a manual dismiss.
    dismissHandler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Outside touches do nothing, but back press still cancels and lets the controller keep
    // operate mode for its timeout.
    setCanceledOnTouchOutside(false);
    setContentView(ResourceProxy.LayoutId.mtnv_dialog_waypoint_delete_failed);
    initViews();
  }

  @Override
  public void show() {
    super.show();
    // The auto-dismiss calls no button callback, so neither cancel nor retry runs when the timer
    // fires.
    dismissHandler.sendEmptyMessageDelayed(0, 8000L);
  }

  //底部按钮点击事件监听器接口
  public interface OnButtonClickListener {
     void onCancelClick(); //取消按钮点击

     void onRetryClick(); //重试按钮点击
  }

  public void setOnButtonClickListener(OnButtonClickListener listener) {
    this.buttonClickListener = listener;
  }
}
