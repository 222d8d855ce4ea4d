/*
 * Handles taps on waypoint markers during navigation: it centers the map on the tapped marker,
 * shows a confirm dialog offering to remove that waypoint, and on confirmation recalculates the
 * route through the remaining waypoints. Waypoints are matched by their waypoint index, not list
 * position, in the current path, in the common data's waypoint list and in the WayPointInfo array
 * set through setNaviInfo. Indexes recorded via recordWayPoint block the dialog until
 * clearHandledWayPoints runs. pendingIndex keeps the last index sent for rerouting so the
 * delete-failed dialog's retry can resend it.
 */
package com.meituan.sankuai.mtnavisdk.waypoint;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.waypoint.dialog.WayPointConfirmDialog;
import com.meituan.sankuai.mtnavisdk.waypoint.dialog.WaypointDeleteFailedDialog;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviWayPoint;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.WayPointInfo;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.WaypointUtil;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class WayPointController {
  public static final String TAG = "WayPointController";

  private final Activity activity;//Context

  private final NaviView naviView;

  private final ILifeCycleProxy lifeCycleProxy;

  private WayPointConfirmDialog confirmDialog;//途经点确认删除弹窗

  private WaypointDeleteFailedDialog failedDialog;//途经点删除失败弹窗

  /**
   * Filled only by recordWayPoint and emptied only by clearHandledWayPoints; duplicates can occur
   * and do no harm because only contains is checked.
   */
  private final List<Integer> handledIndexes = new ArrayList<>();//已处理的途经点index

  /**
   * Set in rerouteWithoutWayPoint before the route request; stays 0 until the first reroute.
   */
  private int pendingIndex;//待处理的途经点index

  /**
   * Passed to enterOperateMode when the confirm dialog is cancelled by back press or outside
   * touch.
   */
  public static final int DIALOG_TIMEOUT_MS = 8000;

  /**
   * Used when centering on a tapped marker and when the failed dialog is cancelled.
   */
  public static final int CANCEL_TIMEOUT_MS = 8000;

  /**
   * Null until setNaviInfo is called; until then findWayPointInfo finds nothing and the confirm
   * dialog is not shown.
   */
  private WayPointInfo[] wayPointInfos;

  public WayPointController(Activity activity, NaviView naviView, ILifeCycleProxy lifeCycleProxy) {
    this.activity = activity;
    this.naviView = naviView;
    this.lifeCycleProxy = lifeCycleProxy;
  }

  //********************************************************************************************************************
  //*******************************************************处理逻辑*****************************************************
  //********************************************************************************************************************

  //创建并显示途经点确认删除弹窗
  private void showConfirmDialog(WayPointInfo wayPointInfo, NaviPoint naviPoint, @NonNull
          Marker marker, int index) {
    if (wayPointInfo == null) {
      return;
    }

    // Only one confirm dialog at a time; a second tap while it shows does nothing, not even the
    // icon change.
    if (confirmDialog != null && confirmDialog.isShowing()) {
      return;
    }

    confirmDialog = new WayPointConfirmDialog(activity, wayPointInfo, naviPoint, lifeCycleProxy);

    // The path is captured once, so the dismiss listener resets the icon against the same path
    // used to select it.
    NaviPath path = Navigator.getInstance().getCommonData().getCurrentPath();

    // The marker switches to the selected icon before showing; the dismiss listener restores it,
    // including after the 8-second auto-dismiss.
    updateMarkerIcon(marker, path, index, true);

    //底部取消和删除途经点按钮
    confirmDialog.setOnButtonClickListener(new WayPointConfirmDialog.OnButtonClickListener() {
      @Override
      public void onCancelClick() {
        //取消删除途经点
        if (naviView == null) {
          return;
        }
        // Cancel leaves overview and operate mode and recenters the map, undoing the camera move
        // made in onWayPointClick.
        naviView.exitOverview();
        naviView.exitOperateMode();
        naviView.resetMapCenter();
      }

      @Override
      public void onDeleteClick() {
        //删除途经点
        rerouteWithoutWayPoint(index);
        // The reroute is requested first; this null check guards only the recenter.
        if (naviView == null) {
          return;
        }
        naviView.resetMapCenter();
      }
    });
    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        updateMarkerIcon(marker, path, index, false);
      }
    });
    confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling by back press or outside touch keeps the map in operate mode for
        // DIALOG_TIMEOUT_MS instead of recentering.
        naviView.enterOperateMode(DIALOG_TIMEOUT_MS);
      }
    });
    confirmDialog.show();
  }

  //显示删除失败弹窗
  private void showDeleteFailedDialog() {
    // As with the confirm dialog, a showing instance blocks a new one.
    if (failedDialog != null && failedDialog.isShowing()) {
      return;
    }
    failedDialog = new WaypointDeleteFailedDialog(activity, lifeCycleProxy);
    //底部取消和重试按钮
    failedDialog.setOnButtonClickListener(new WaypointDeleteFailedDialog.OnButtonClickListener() {
      @Override
      public void onCancelClick() {
        if (naviView == null) {
          return;
        }
        //取消删除：退出操作态，退出路线全览
        naviView.exitOperateMode();
        naviView.exitOverview();
      }

      @Override
      public void onRetryClick() {
        //重新删除途经点
        rerouteWithoutWayPoint(pendingIndex);
      }
    });
    failedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        naviView.enterOperateMode(CANCEL_TIMEOUT_MS);
      }
    });
    failedDialog.show();
  }

  //算路
  private void rerouteWithoutWayPoint(int index) {
    ICommonData vendorData = Navigator.getInstance().getCommonData();
    if (vendorData == null) {
      return;
    }

    // With no waypoints there is nothing to remove, so no playback record or route request is made
    // and pendingIndex stays unchanged.
    if (ListUtils.isListEmpty(vendorData.getWayPoints())) {
      return;
    }
    //设置待处理的途经点index
    pendingIndex = index;
    String wpName = getWayPointName(index);
    List<NaviRouteNode> stops = buildRouteNodesExcluding(index);
    // The playback record is written before the route request, with the same filtered stop list.
    GatherPlayback.getInstance(NaviInit.getContext()).onWayPointStateChanged(index, wpName, 2/*途经点删除*/, stops);
    // Routes to the common data's next route node through the filtered stops using the current
    // calc options; the outcome is not handled here.
    Navigator.getInstance().calculateRoute(vendorData.getNextRouteNode(), stops, vendorData.getCalcRouteOptions());
  }

  //过滤构建路径节点
  private List<NaviRouteNode> buildRouteNodesExcluding(int index) {
    // Always returns a new list, empty when there is no common data or no waypoints.
    List<NaviRouteNode> stops = new ArrayList();
    ICommonData vendorData = Navigator.getInstance().getCommonData();
    if (vendorData == null) {
      return stops;
    }
    List<NaviWayPoint> wayPoints = vendorData.getWayPoints();
    if (ListUtils.isListEmpty(wayPoints)) {
      return stops;
    }
    for (int i = 0; i < ListUtils.listSize(wayPoints); i++) {
      NaviWayPoint wp = ListUtils.getListElement(wayPoints, i);
      if (wp == null) {
        continue;
      }
      // Every waypoint with the given index is dropped; for indexes 0, 1, 2 and index 1 the stops
      // are those of 0 and 2, and an unmatched index keeps all stops.
      if (wp.getWayPointIndex() == index) {
        continue;
      }
      stops.add(wp.getNaviPoiWayPoint());
    }
    return stops;
  }

  //查找对应index的WayPointInfo
  private WayPointInfo findWayPointInfo(int index) {
    // Linear search by waypoint index, not array position; returns the first match and skips null
    // entries.
    for (int i = 0; i < ListUtils.arrayLength(wayPointInfos); i++) {
      WayPointInfo ele = ListUtils.getArrayElement(wayPointInfos, i);
      if (ele == null) {
        continue;
      }
      if (ele.getWayPointIndex() == index) {
        return ele;
      }
    }
    return null;
  }

  //移动地图中心点
  private void moveCameraTo(LatLng latLng) {
    if (naviView == null) {
      return;
    }
    // Operate mode is entered before the map checks, so it applies even if the map view or map is
    // missing.
    naviView.enterOperateMode(CANCEL_TIMEOUT_MS);//进入操作模式
    MapView mapView = naviView.getMapView();//MapView
    if (mapView == null) {
      return;
    }
    MTMap naviMap = mapView.getMap();//地图
    if (naviMap == null) {
      return;
    }
    // Puts the map's center anchor in the middle of the view; for a 1080x1920 view that is (540,
    // 960).
    naviMap.setPointToCenter(mapView.getWidth() * 0.5f, mapView.getHeight() * 0.5f, false);
    //移动中心点: 将地图中心移至目标经纬度，保持当前缩放级别，旋转和俯仰角归零
    naviMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, naviMap.getZoomLevel(), 0f, 0f)));
  }

  //更新Marker选中状态
  private void updateMarkerIcon(@NonNull Marker marker, NaviPath naviPath, int wayPointIndex, boolean selected) {
    if (naviPath == null) {
      return;
    }
    // 途经点编号
    String waypointLabel = WaypointUtil.getWaypointLabel(naviPath.wayPoints, wayPointIndex);

    String wpNameKey = selected ? MNStyleManager.getNightImageName("mtnv_navi_selected_way_point") : MNStyleManager.getNightImageName("mtnv_navi_unselected_way_point");

    // The selected icon is drawn at size 22.5, the unselected one at 15.0.
    marker.setIcon(BitmapUtils.createPoiMarkerIcon(naviView.getContext(), wpNameKey, waypointLabel, selected ? 22.5f : 15.0f));
  }

  //********************************************************************************************************************
  //*******************************************************Utils********************************************************
  //********************************************************************************************************************

  // 获取途经点名字
  public String getWayPointName(int index) {
    // Returns the name of the first waypoint with a matching index, or null when there is no data,
    // no waypoints or no match.
    ICommonData data = Navigator.getInstance().getCommonData();
    if (data == null) {
      return null;
    }
    if (ListUtils.isListEmpty(data.getWayPoints())) {
      return null;
    }
    for (NaviWayPoint wayPoint : data.getWayPoints()) {
      if (wayPoint.getWayPointIndex() != index) {
        continue;
      }
      return wayPoint.getWayPointName();
    }
    return null;
  }

  // 途经点处理 埋点
  public void recordWayPoint(int index, String wpName) {
    // Marks the index as handled so later taps on that waypoint are ignored.
    handledIndexes.add(index);
    // Falls back to the looked-up name when the given name is null or empty.
    String name = TextUtils.isEmpty(wpName) ? getWayPointName(index) : wpName;
    // Playback records state 1 with the stop list that excludes this index.
    GatherPlayback.getInstance(activity).onWayPointStateChanged(index, name, 1, buildRouteNodesExcluding(index));
  }

  // 点击途经点
  public void onWayPointClick(@NonNull Marker marker, int wayPointIndex) {
    NaviPath naviPath = Navigator.getInstance().getCommonData().getCurrentPath();
    if (naviPath == null) {
      Statistic.newEntity().monitor(WayPointController.class, "showWayPointDialog", "currentNavigatingNaviPath is null");
      return;
    }

    // An index of -1 is ignored outright.
    if (wayPointIndex == -1) {
      return;
    }

    // The index is matched against getWayPointIndex in naviPath.wayPoints, like the other
    // lookups. A null result ends the tap.
    NaviWayPoint point = null;
    for (int i = 0; i < ListUtils.listSize(naviPath.wayPoints); i++) {
      NaviWayPoint wp = ListUtils.getListElement(naviPath.wayPoints, i);
      if (wp != null && wp.getWayPointIndex() == wayPointIndex) {
        point = wp;
        break;
      }
    }
    if (point == null) {
      return;
    }

    // 途经点已经处理过
    if (isWayPointHandled(wayPointIndex)) {
      return;
    }
    //基于点击的Marker，将视图中心移动至对应经纬度
    moveCameraTo(marker.getPosition());
    //获取WayPointInfo实例
    WayPointInfo wayPointInfo = findWayPointInfo(wayPointIndex);
    //创建并显示确认删除途经点弹窗
    showConfirmDialog(wayPointInfo, point.getNaviPoiWayPoint(), marker, wayPointIndex);
  }

  private boolean isWayPointHandled(int wayPointIndex) {
    return handledIndexes.contains(wayPointIndex);
  }

  // 途经点处理 埋点
  public void recordWayPointByIndex(int index) {
    // The name is looked up here; recordWayPoint looks it up again if the result is null or empty.
    recordWayPoint(index, getWayPointName(index));
  }

  // 清空已处理点集合
  public void clearHandledWayPoints() {
    // After this, every waypoint can open the confirm dialog again.
    handledIndexes.clear();
  }

  /**
   * Public entry to the failed dialog; nothing in this class shows it on its own.
   */
  public void showDeleteFailedDialogNow() {
    showDeleteFailedDialog();
  }

  //********************************************************************************************************************
  //*******************************************************Setters******************************************************
  //********************************************************************************************************************

  public void setNaviInfo(NaviInfo naviInfo) {
    // Keeps the info's waypoint array, replacing the previous one; naviInfo must not be null.
    this.wayPointInfos=naviInfo.wayPointInfos;
  }
}
