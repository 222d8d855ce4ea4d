/*
 * Turns the navigator's route-calculation callbacks into one loading state and broadcasts it on
 * the whiteboard key "msg_key_loading". Each route event records a raw type and a calculation
 * type. updateLoadingState then asks resolveLoadingType for the outward state and dispatches only
 * when it differs from the last state reported. The same reportedState answers "get_is_loading"
 * queries. The listener and the handler are registered in onCreate and removed in onDestroy, and
 * route successes are ignored until the first navigation-info update arrives.
 */
package com.meituan.sankuai.navisdk_ui.guide.loading;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTNaviLoadingDispatchAgent extends BaseNaviAgent {

  public final static int TYPE_IDLE = 0;
  public final static int TYPE_INITIAL = 1;

  /**
   * 算路正常结束
   */
  public final static int TYPE_ROUTE_SUCCESS = 3;

  /**
   * 正在算路
   */
  public final static int TYPE_ROUTE_START = 2;

  /**
   * 算路失败
   */
  public final static int TYPE_ROUTE_ERROR = 4;

  /**
   * 正在加载的类型，用于区分加载类型
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface AgentLoadingType {

  }

  /**
   * One instance is reused for every dispatch, so receivers holding it see it mutated on the next
   * state change.
   */
  private final LoadingMsg loadingMsg = new LoadingMsg();
  /**
   * Set by the first onNaviInfoUpdate; until then onCalculateRouteSuccess returns without
   * reporting anything.
   */
  private boolean naviStarted = false;
  /**
   * A type-1 calculation failure sets this flag, and it stays set through later errors and starts.
   * Only a success, or a type-1 failure with code 10111, clears it.
   */
  private boolean hasLoadError;
  private int loadingType = TYPE_INITIAL;
  /**
   * The last state sent on the whiteboard; updateLoadingState compares against it to suppress
   * repeat dispatches.
   */
  private int reportedState = TYPE_INITIAL;

  private final Whiteboard.MessageHandler isLoadingHandler = new Whiteboard.MessageHandler() {
    @Override
    public Object handle(Object o) {
      // Reports loading while the initial state has not yet been replaced or while a calculation
      // is in progress.
      return reportedState == TYPE_ROUTE_START || reportedState == TYPE_INITIAL;
    }
  };

  /**
   * Holds -1 until a route event arrives; onNaviInfoUpdate reuses whatever value was stored last.
   */
  private int routeCalcType = -1;

  private final DefaultNavigationListener routeListener = new DefaultNavigationListener() {
    @Override
    public void onCalculateRouteError(@NonNull CalcRouteResult pRouteResult) {
      NaviError naviError = pRouteResult.getError();
      int routeType = pRouteResult.getSourceType();

      notifyRouteError(naviError.errorCode, naviError.message, routeType);
    }

    @Override
    public void onCalculateRouteSuccess(@NonNull CalcRouteResult pRouteResult) {
      if (!naviStarted) {
        return;
      }

      int routeType = pRouteResult.getSourceType();

      notifyRouteSuccess(routeType);
    }

    @Override
    public void onStartNavi(boolean isSimulation) {
      // Passes TYPE_IDLE (0) as the calculation type, which is neither 1 nor 31, so this start
      // always resolves to TYPE_ROUTE_START.
      notifyRouteStart(TYPE_IDLE);
    }

    @Override
    public void onCalculateRouteStart(int protocol, int routeType) {
      notifyRouteStart(protocol);
    }

  };

  public MTNaviLoadingDispatchAgent(AgentManager pAgentManager, View pView) {
    super(pAgentManager, pView);
  }

  @Override
  public void onNaviStart() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Navigator.getInstance().addNavigationListener(routeListener);
    getWhiteboard().register("get_is_loading", isLoadingHandler);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Navigator.getInstance().removeNavigationListener(routeListener);
    getWhiteboard().unregister("get_is_loading", isLoadingHandler);
  }

  public static class LoadingMsg {
    public int routeCalcType;
    public int loadingType;
    public String message;
  }

  /**
   * 算路中
   *
   * @param pRouteCalcType 算路类型
   */
  private void notifyRouteStart(int pRouteCalcType) {
    updateLoadingState(null, pRouteCalcType, TYPE_ROUTE_START);
  }

  /**
   * 算路失败
   *
   * @param pCodeError     错误码
   * @param pErrorMsg      附加信息
   * @param pRouteCalcType 算路类型
   */
  private void notifyRouteError(int pCodeError, String pErrorMsg, int pRouteCalcType) {
    // 算路类型为1时失败仍保持加载，错误码10111除外
    hasLoadError = !(pCodeError == 10111 && pRouteCalcType == 1)
        && (hasLoadError || pRouteCalcType == 1);

    updateLoadingState(pErrorMsg, pRouteCalcType, TYPE_ROUTE_ERROR);
  }

  /**
   * 算路成功
   *
   * @param pRouteCalcType 算路类型
   */
  private void notifyRouteSuccess(int pRouteCalcType) {
    hasLoadError = false;

    updateLoadingState(null, pRouteCalcType, TYPE_ROUTE_SUCCESS);
  }

  private void updateLoadingState(String pMsg, int pRouteCalcType, int pResolvedType) {
    // The previous raw type is kept because resolveLoadingType uses it to hold the old state for
    // type 1 or 31. Example: old type 3, then a type-1 start resolves to 3, which matches the
    // reported 3, so nothing is dispatched.
    int oldType = loadingType;
    loadingType = pResolvedType;
    routeCalcType = pRouteCalcType;

    int resolvedState = resolveLoadingType(oldType);
    if (resolvedState == reportedState) {//状态未改变
      return;
    }

    reportedState = resolvedState;
    loadingMsg.loadingType = resolvedState;
    loadingMsg.routeCalcType = routeCalcType;
    loadingMsg.message = pMsg;

    //通知加载状态变化
    getWhiteboard().dispatch("msg_key_loading", loadingMsg);
  }

  /**
   * @return 将当前加载类型转化为对外的加载状态，部分算路失败不中断加载
   */
  private int resolveLoadingType(int pOldType) {
    //空闲、初始、成功状态可直接返回
    if (loadingType == TYPE_IDLE || loadingType == TYPE_INITIAL
        || loadingType == TYPE_ROUTE_SUCCESS) {
      return loadingType;
    }

    // While the error flag is set, an error or a new start still shows as loading. Success, idle
    // and initial were already passed through unchanged above.
    if (hasLoadError) {
      return TYPE_ROUTE_START;
    }

    if (loadingType == TYPE_ROUTE_ERROR) {
      return loadingType;
    }

    //算路类型为1或31时，仅在初始状态下展示loading，之后保持原状态
    if (routeCalcType == 1
        || routeCalcType == 31) {

      // Example: after a success (3), a type-31 start resolves to 3 and keeps the old state; only
      // straight after TYPE_INITIAL does it become loading. pOldType is the raw previous type, so
      // a previous error (4) is kept as well.
      return pOldType == TYPE_INITIAL ? TYPE_ROUTE_START : pOldType;
    }

    return TYPE_ROUTE_START;
  }

  /**
   * 首次收到导航信息时视为算路成功
   *
   * @param pNaviInfo 导航信息
   */
  @Override
  public void onNaviInfoUpdate(NaviInfo pNaviInfo) {
    super.onNaviInfoUpdate(pNaviInfo);

    if (naviStarted) {
      return;
    }

    // Set before reporting, so later info updates skip this block and route-success callbacks stop
    // being ignored.
    naviStarted = true;

    notifyRouteSuccess(routeCalcType);
  }

}
