/*
 * Bottom dialog asking whether to remove a waypoint, showing its name, remaining distance and
 * arrival time, with cancel and delete buttons. Views are looked up and filled in onCreate, and
 * the listener from setOnButtonClickListener is read at click time, so it can be set before show.
 * Each button dismisses first, then calls the listener. show starts an 8-second timer whose
 * message dismisses the dialog, and every dismiss clears pending timer messages so no stale one
 * remains.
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
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.tbt.model.WayPointInfo;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

public class WayPointConfirmDialog extends BaseDialog {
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

  /**
   * May be null; then the name view keeps its layout text.
   */
  private final NaviPoint naviPoint;
  /**
   * May be null; then the distance and time views keep their layout text.
   */
  private final WayPointInfo wayPointInfo;
  private View backgroundView;//对话框背景
  private TextView iconView;//类型图标
  private TextView nameView;//途经点名称
  private MultifunctionLinearLayout cancelButton;//取消按钮
  private MultifunctionLinearLayout deleteButton;//删除途经点按钮
  private TextView distanceView;//距离
  private TextView timeView;//预计时间
  private TextView deleteTitleView;//删除途经点文字
  private TextView cancelTitleView;//取消文字
  private OnButtonClickListener buttonClickListener;//底部按钮点击事件监听器

  public WayPointConfirmDialog(@NonNull Context context, WayPointInfo wayPointInfo, NaviPoint naviPoint,
                               @NonNull ILifeCycleProxy lifeCycleProxy) {
    super(context, ResourceProxy.Styles.WaypointDialog, lifeCycleProxy);
    this.naviPoint = naviPoint;
    this.wayPointInfo = wayPointInfo;
  }

  private void bindClickListeners() {
    //取消按钮
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dismiss runs before the callback, so the callback sees the dialog already closed.
        dismiss();
        if (buttonClickListener != null) {
          buttonClickListener.onCancelClick();
        }
      }
    });

    //删除途经点按钮
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        if (buttonClickListener != null) {
          buttonClickListener.onDeleteClick();
        }
      }
    });
  }

  private void initViews() {
    backgroundView = findViewById(ResourceProxy.ViewId.mtnv_cl_waypoint_dialog_bg);//背景
    iconView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_img_waypoint_icon); //途经点图标
    nameView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_tv_waypoint_name);//途经点名称
    distanceView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_tv_waypoint_distance);//距离
    timeView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_tv_waypoint_time);//预计时间
    cancelButton = (MultifunctionLinearLayout) findViewById(ResourceProxy.ViewId.mtnv_btn_waypoint_cancel);//取消按钮
    deleteButton = (MultifunctionLinearLayout) findViewById(ResourceProxy.ViewId.mtnv_btn_waypoint_delete);//删除按钮
    deleteTitleView=(TextView)findViewById(ResourceProxy.ViewId.mtnv_tv_waypoint_delete_title);//删除途经点文字
    cancelTitleView=(TextView)findViewById(ResourceProxy.ViewId.mtnv_tv_waypoint_cancel_title);//取消文字
    if (naviPoint != null) {
      String poiName = naviPoint.getPointName();
      // An empty name is replaced by the fixed default label.
      if(poiName.equals("")){
        poiName="途经点";
      }
      nameView.setText(poiName);//地点名称
    }
    if (wayPointInfo != null) {
      // Remaining distance is formatted with a unit, and remaining time is shown as an arrival
      // time.
      distanceView.setText(UIConvertUtils.formatDistanceWithUnit(1, wayPointInfo.getRemainDistance()));//距离
      timeView.setText(UIConvertUtils.formatArrivalTime(wayPointInfo.getRemainTime()));//剩余时间
    }
    bindClickListeners();
    // Colors are applied once at creation from the current night mode; a later setDayNightMode
    // call re-themes the same views.
    setDayNightMode(MNStyleManager.isNightMode());
  }

  @Override
  public void setDayNightMode(boolean night) {
    super.setDayNightMode(night);
    // The same resource ids are passed in both modes; only the two buttons receive the night flag
    // itself.
    MNStyleManager.setBackgroundDrawableRes(backgroundView, ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_21);//背景
    MNStyleManager.setBackgroundDrawableRes(iconView, ResourceProxy.DrawableXml.mtnv_mt_roundcorner_waypoint_icon);//图标
    MNStyleManager.setTextColorRes(nameView, ResourceProxy.ColorId.mtnv_color_setting_panel_dark_text);//途经点地址
    MNStyleManager.setTextColorRes(distanceView, ResourceProxy.ColorId.mtnv_color_setting_panel_light_text);//距离
    MNStyleManager.setTextColorRes(timeView, ResourceProxy.ColorId.mtnv_color_setting_panel_light_text);//预计时间
    cancelButton.setDayAndNightModel(night);
    deleteButton.setDayAndNightModel(night);
    MNStyleManager.setTextColorRes(deleteTitleView, ResourceProxy.ColorId.mtnv_color_rad_button_text);//删除途经点字体
    MNStyleManager.setTextColorRes(cancelTitleView, ResourceProxy.ColorId.mtnv_color_gray_button_text);//取消字体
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
    // Touching outside cancels the dialog, which runs the controller's cancel listener.
    setCanceledOnTouchOutside(true);
    setContentView(ResourceProxy.LayoutId.mtnv_dialog_waypoint_confirm);
    initViews();
  }

  @Override
  public void show() {
    super.show();
    // The timer starts only after showing; auto-dismiss calls neither button callback, only the
    // dismiss listener.
    dismissHandler.sendEmptyMessageDelayed(0, 8000L);
  }

  //底部按钮点击事件监听器接口
  public interface OnButtonClickListener {
    void onCancelClick(); //取消按钮点击
    void onDeleteClick(); //删除途经点按钮点击
  }

  public void setOnButtonClickListener(OnButtonClickListener listener) {
    this.buttonClickListener = listener;
  }
}
