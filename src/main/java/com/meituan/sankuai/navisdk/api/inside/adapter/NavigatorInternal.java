/*
 * Acts as the in-process navigator: one object that callers use to set up the SDK, plan routes,
 * start and stop guidance and feed locations, passing each request to a component it registered in
 * a CallManager. The constructor registers every component under a class key, handing each the
 * same CallManager so they can find one another. Most public methods log their arguments through
 * Statistic and then call the turn-by-turn engine (INaviTbt), the route planner, the location
 * manager or the TTS manager. The usual order is init, then a route request (calculateRoute,
 * calculateRouteByClone or setRouteData), then startNavigation, then stopNavi. The navigating flag
 * in the shared CommonData ties these steps together, and so does the list of bound navigation
 * views.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.android.common.pos.LocateController;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.CrossDataHolder;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.NaviIconMarkerDataHolder;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IBaseNaviView;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IDriverRouteManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IFloatingNaviViewManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IInternalData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ILocationSelectListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviSafetyListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateTester;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IParallelRoadListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IRequestProxyManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IUGCListener;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.CarInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.StartNaviParams;
import com.meituan.sankuai.navisdk.constant.TestConstants;
import com.meituan.sankuai.navisdk.cross.NaviCrossWorker;
import com.meituan.sankuai.navisdk.dynamic.JsDynamicManager;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.infrastructure.NaviSoLoader;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviCallbackRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviRaptorNavigationManager;
import com.meituan.sankuai.navisdk.init.ContextManager;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.LocationManager;
import com.meituan.sankuai.navisdk.location.frequency.LocationFrequencyManager;
import com.meituan.sankuai.navisdk.location.utils.LocationUtils;
import com.meituan.sankuai.navisdk.params.NaviParamsManager;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.playback.INavigatorPlayback;
import com.meituan.sankuai.navisdk.playback.NavigatorPlayback;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.routeguide.IRouteGuideManager;
import com.meituan.sankuai.navisdk.routeguide.RouteGuideManager;
import com.meituan.sankuai.navisdk.routeplan.IRoutePlanManager;
import com.meituan.sankuai.navisdk.routeplan.RoutePlanManager;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.ShadowNaviCalculateRouteListener;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.ContextSingletonProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.tbt.NaviTbt;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.NaviCalculateRouteData;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.tbt.model.NaviRouteData;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.tts.MTAudioController;
import com.meituan.sankuai.navisdk.tts.TTSDowngradeManager;
import com.meituan.sankuai.navisdk.tts.TtsManager;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.PageTransferHelper;
import com.sankuai.andytools.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The same instance is passed to NavigatorPlayback at construction. In a preset environment, a
 * successful init also hands it to MtNaviManager as the navigator wrapper, so those objects can
 * call back into it.
 */
public class NavigatorInternal implements INavigator {
  private static final String TAG = "NavigatorInternal";

  /**
   * Reported as the init metric value on failure, while FLOAT_ONE is reported on success.
   */
  private static final float FLOAT_ZERO = 0f;
  private static final float FLOAT_ONE = 1f;

  /**
   * 总里程小于该值, 不触发结算页跳转
   */
  private static final int RESULT_MIN_DISTANCE = 100;

  /**
   * Intent extra key for the result data. The value is the handle that
   * PageTransferHelper.putObject returns, not the object itself.
   */
  private static final String EXTRA_RESULT_DATA = "result_data";

  /**
   * Not final because registerComponents assigns it, not a field initializer. getPlayback is
   * marked NonNull only because the constructor always runs registerComponents.
   */
  private INavigatorPlayback playback;

  private final long initTime;

  @NonNull
  private final CallManager callManager;

  @NonNull
  private final List<IBaseNaviView> naviViews;

  @NonNull
  private final CommonData.CommonDataEditor commonDataEditor;
  @NonNull
  private final InternalData.InternalDataEditor internalDataEditor;

  @NonNull
  private final INavigateDebugger debugger;
  @NonNull
  private final INavigateTester navigateTester;

  /**
   * Only the first non-null value is kept, because setUgcListener ignores later calls while one is
   * set. releaseOnPageDestroy clears it, so the next page's listener can take its place.
   */
  private IUGCListener ugcListener;

  /**
   * Set by the navigation page as it stops: true when it leaves for good.
   */
  private volatile boolean pageFinishing = false;

  /**
   * Follows the same first-set-wins rule as ugcListener, and releaseOnPageDestroy clears it the
   * same way.
   */
  private ILocationSelectListener locationSelectListener;

  // 多路线导航开关的缓存结果
  private Boolean multipleRouteCache = null;

  /**
   * 开始导航后回调一次
   */
  private IActionResultListener actionResultListener = null;


  /**
   * The collaborators are created before registerComponents because it registers the editors and
   * the debugger and passes this to NavigatorPlayback.
   */
  public NavigatorInternal() {
    this.initTime = 0L;

    callManager = new CallManager();
    naviViews = new ArrayList<>();
    commonDataEditor = new CommonData.CommonDataEditor(new CommonData());
    internalDataEditor = new InternalData.InternalDataEditor(new InternalData());
    debugger = new NavigateDebugger(callManager);
    navigateTester = new NavigateTester();

    registerComponents();
  }

  /**
   * In a preset environment, it binds the application context, applies the provider's config and
   * debug flag, then loads the plugin, which reports to the listener. Without a preset environment
   * it reports success at once. In both cases init's follow-up work runs only from the listener.
   */
  private static void prepareEnvironment(Context context, InfoProvider infoProvider, IActionResultListener listener) {
    if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
      AppProxy.setContext(context.getApplicationContext());
      MtNaviManager.getInstance().updateConfig(infoProvider);
      MtNaviConst.setNaviSDKDebugEnv(infoProvider.isDebugEnv());
      PluginManager.getInstance().loadPlugin(context, listener);
    } else {
      if (listener != null) {
        listener.onSuccess();
      }
    }
  }

  /**
   * Every component except InitManager, ContextManager, ParallelRoadListenerImpl and
   * NaviPerfSampleManager receives this CallManager at construction. Registering a second instance
   * under an existing key would change what every later lookup returns.
   */
  private void registerComponents() {
    this.callManager.register(HornManager.class, new HornManager(this.callManager));
    this.callManager.register(IRoutePlanManager.class, new RoutePlanManager(this.callManager));
    this.callManager.register(CommonData.CommonDataEditor.class, commonDataEditor);
    this.callManager.register(ICommonData.class, commonDataEditor.getCommonData());
    this.callManager.register(InternalData.InternalDataEditor.class, internalDataEditor);
    this.callManager.register(IInternalData.class, internalDataEditor.getInternalData());
    this.callManager.register(TtsManager.class, new TtsManager(callManager));
    this.callManager.register(IRouteGuideManager.class, new RouteGuideManager(callManager));
    this.callManager.register(NavigationListenerImpl.class, new NavigationListenerImpl(callManager));
    this.callManager.register(NaviSafetyListenerImpl.class, new NaviSafetyListenerImpl(callManager));
    this.callManager.register(ParallelRoadListenerImpl.class, new ParallelRoadListenerImpl());
    this.callManager.register(INaviTbt.class, new NaviTbt(callManager));
    this.callManager.register(InitManager.class, new InitManager());
    this.callManager.register(ContextManager.class, new ContextManager());
    this.callManager.register(ILocationManager.class, new LocationManager(this.callManager));
    this.callManager.register(LocationFrequencyManager.class, new LocationFrequencyManager(this.callManager));
    this.callManager.register(NaviCrossWorker.class, new NaviCrossWorker(this.callManager));
    this.callManager.register(INavigateDebugger.class, debugger);
    this.callManager.register(MTAudioController.class, new MTAudioController(this.callManager));
    this.callManager.register(NaviParamsManager.class, new NaviParamsManager(this.callManager));
    // The playback object needs both the CallManager and this navigator, so it is created here,
    // once the earlier components are registered.
    this.playback = new NavigatorPlayback(this.callManager, this);
    this.callManager.register(INavigatorPlayback.class, playback);
    this.callManager.register(NaviPerfSampleManager.class, new NaviPerfSampleManager());
    this.callManager.register(JsDynamicManager.class, new JsDynamicManager(this.callManager));
    this.callManager.register(IDriverRouteManager.class, new DriverRouteManager(this.callManager));
    this.callManager.register(IRequestProxyManager.class, new RequestProxyManager(this.callManager));
  }

  /**
   * Reads the info provider through the Navigator singleton rather than this instance. When no
   * provider is set, the version field is reported as an empty string. stopNavi passes "103" when
   * arrived and "102" otherwise.
   */
  private void reportStopCode(String reason) {
    String appVersion = "";
    InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
    if (infoProvider != null) {
      appVersion = infoProvider.getAppVersion();
    }
    NaviCallbackRaptor.reportLocationTrackWithParams(DeviceInfoUtil.getUuid(NaviInit.getContext()), reason, appVersion, "5.7.200.1.4");
  }

  /**
   * Times startup. The listener removes itself on its first onNaviInfo, so only the first
   * NaviInfo after this call is timed.
   */
  private void registerStartListener() {
    final long startTime = SystemClock.elapsedRealtime();
    addNavigationListener(new DefaultNavigationListener() {
      @Override
      public void onNaviInfo(NaviInfo naviInfo) {
        super.onNaviInfo(naviInfo);
        // Removing itself inside the callback makes it one-shot. startNavigation registers it
        // before the already-navigating check, so a rejected start still leaves one listener that
        // times from that call until the next NaviInfo arrives.
        removeNavigationListener(this);
        long costTime = SystemClock.elapsedRealtime() - startTime;
        LogUtils.logInfo(TAG, "startNavigation() called with: costTime = [" + costTime + "]");
      }
    });
  }

  /**
   * Reports the navigation source as the city code, or "custom_view" when none is set. The
   * detailed entry is logged only when both the current and the next route node exist, and its
   * routeId is always empty and its type always 1.
   */
  private void sendNavigationEntireInfo() {
    String source;
    if (Navigator.getInstance().getCommonData().getCityCode() != null) {
      source = Navigator.getInstance().getCommonData().getCityCode();
    } else {
      source = "custom_view";
    }
    NaviOceanStatistic.createEntity().putString("navi_source", source).sendOcean("b_ditu_ja2e3wvp_mv");


    NaviPoint currentPoint = commonDataEditor.getCommonData().getCurrentRouteNode();
    NaviPoint nextPoint = commonDataEditor.getCommonData().getNextRouteNode();
    if (currentPoint == null || nextPoint == null) {
      return;
    }
    String uuid = DeviceInfoUtil.getUuid(commonDataEditor.getCommonData().getApplicationContext());
    long timestamp = System.currentTimeMillis();
    String sessionId = callManager.get(INaviTbt.class).getNaviSessionId();
    String routeId = "";
    String startNode = currentPoint.toStringNode();
    String endNode = nextPoint.toStringNode();
    int type = 1;

    Statistic.ofString("uuid", uuid)
        .putString("timestamp", String.valueOf(timestamp))
        .putString("sessionId", sessionId)
        .putString("routeId", routeId)
        .putString("startNode", startNode)
        .putString("endNode", endNode)
        .putInt("type", type)
        .logEntry("navigation_entire_info");
  }

  /**
   * Shared start sequence. It bails out if nothing is registered, and otherwise marks navigating,
   * starts the engine before stopping route planning, notifies listeners, starts audio, calls each
   * bound view, fires the one-shot action listener, starts location tracking and sends statistics.
   */
  private void startNavigationInternal(int naviType, boolean isFromMapTerminal) {
    if (!callManager.hasItems()) {
      Statistic.newEntity().monitor(getClass(), "startNavigationInternal", "!mCallManager.isValid()");
      return;
    }

    startPlayback(naviType);
    // The rejection checks in startNavigation and setRouteData2 read this flag, and stopNavi
    // clears it.
    commonDataEditor.setNavigating(true);
    TTSDowngradeManager.onNaviStart();
    callManager.get(INaviTbt.class).startNavi(naviType);
    // Route planning stays stopped during guidance. stopNavi restarts it with restartRoutePlan.
    callManager.get(IRoutePlanManager.class).stopRoutePlan();
    callManager.get(NavigationListenerImpl.class).onStartNavi(isFromMapTerminal);
    callManager.get(MTAudioController.class).init(NaviInit.getContext());

    for (int i = 0; i < naviViews.size(); i++) {
      IBaseNaviView baseNaviView = naviViews.get(i);
      if (baseNaviView != null) {
        baseNaviView.onDestroyView();
      }
    }

    // 执行API级别接口callback
    if (actionResultListener != null) {
      actionResultListener.onSuccess();
      actionResultListener = null;
    }

    // This lookup is null-checked, unlike the calls above that use the result of get directly.
    LocationFrequencyManager locationFrequencyManager = callManager.get(LocationFrequencyManager.class);
    if (locationFrequencyManager != null) {
      locationFrequencyManager.startTracking();
    }

    sendNavigationEntireInfo();

    //埋点
    callManager.get(NaviPerfSampleManager.class).start();
  }

  /**
   * Catching Throwable keeps a playback recording failure from stopping the navigation start. The
   * failure is only sent as a monitor message.
   */
  private void startPlayback(int naviType) {
    try {
      GatherPlayback.getInstance(NaviInit.getContext()).onStartNavigation2(getRouteMode(), naviType);
    } catch (Throwable t) {
      Statistic.newEntity().monitor(getClass(), "startNavigationPlayback", ErrorStatistic.messageOf(t));
    }
  }

  /**
   * Switches location to the mock provider for simulated navigation. The manager is stopped before
   * the provider changes and started afterwards, so it restarts on the mock source.
   */
  private void initEmulatorData() {
    ILocationManager iLocationManager = callManager.get(ILocationManager.class);
    if (iLocationManager == null) {
      Statistic.newEntity().monitor(getClass(), "initEmulatorData", "iLocationManager == null");
      Statistic.ofString("initEmulatorData", "iLocationManager == null").logWithLevel("initEmulatorData", 2);
      return;
    }

    iLocationManager.stop();
    iLocationManager.selectProvider(ILocationManager.LocationProviderType.MOCK);
    iLocationManager.start();
  }

  /**
   * Returns true when no TtsManager is registered or when it is idle. setVoiceEnabled uses this to
   * decide whether to give up audio focus.
   */
  public boolean isTtsManualPlay() {
    TtsManager ttsManager = callManager.get(TtsManager.class);
    return ttsManager == null || ttsManager.isIdle();
  }

  public void initUgc(Context context) {
    if (ugcListener == null) {
      return;
    }
    ugcListener.initUgc(context);
  }

  @Override
  public int calculateRouteByClone(NaviRouteNode start, NaviRouteNode end, @NonNull List<NaviRouteNode> wayPoints, @NonNull CalcRouteOptions calcRouteOptions) {
      Statistic.ofString("end", GsonUtil.toJson(end)).logEntry("INavigator.calculateRouteByClone");
      Statistic.ofString("end", GsonUtil.toJson(end))
              .putString("wayPoints", GsonUtil.toJson(wayPoints))
              .putString("extRequestData", GsonUtil.toJson(calcRouteOptions.getExtras()))
              .logWithLevel("calculateRoute", Log.VERBOSE);
    if (end == null) {
      Statistic.newEntity().monitor(getClass(), "calculateRouteByClone", "end == null");
      Statistic.ofString("calculateRouteByClone", "end == null").logWithLevel("INavigator.calculateRouteByClone", Log.VERBOSE);
      return -1;
    }
    // Runs before the options are built so the multi-path mode is current when the route request
    // goes out.
    callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
    NaviRouteOptions options = new NaviRouteOptions.Builder()
        .setNaviRouteMode(calcRouteOptions.routeMode)
        .setStrategy(calcRouteOptions.getRouteType())
        .setSceneType(calcRouteOptions.getPriority())
        .setDriverRouteOption(calcRouteOptions.getDriverRouteOption())
        .setExtRequestData(calcRouteOptions.getExtras())
        .build();
    // Also sets the route-options-changed flag in CommonData, which stopNavi clears.
    setRouteOptions(options);
    GatherPlayback.getInstance(NaviInit.getContext()).onReCalcRouteStart(end, wayPoints, options);

    // 将启动参数保存下来
    commonDataEditor.setCalcRouteOptions(calcRouteOptions);

    NaviCalculateRouteData calculateRouteData = new NaviCalculateRouteData();
    List<NaviRouteNode> starts = new ArrayList<>();
    starts.add(start);
    calculateRouteData.setRouteNodes(starts);
    calculateRouteData.setDestinationNode(end);
    calculateRouteData.setPassNodes(wayPoints);
    calculateRouteData.setRouteOptions(options);
    // The return value is whatever the route planner returns for this request.
    return callManager.get(IRoutePlanManager.class).processCalculateRouteData(calculateRouteData, 3);
  }

  /**
   * Part of releaseOnPageDestroy. After it runs, setLocationSelectListener accepts a new listener
   * again.
   */
  public void clearLocationSelectListener() {
    if (locationSelectListener == null) {
      return;
    }
    locationSelectListener = null;
  }

  @Override
  public void addParallelRoadListener(IParallelRoadListener parallelRoadListener) {
    // No listener is added when ParallelRoadListenerImpl cannot be looked up.
    ParallelRoadListenerImpl impl = callManager.get(ParallelRoadListenerImpl.class);
    if (impl != null) {
      impl.addListener(parallelRoadListener);
    }
  }

  public void clearUgcListener() {
    if (ugcListener == null) {
      return;
    }
    ugcListener = null;
  }

  @Override
  public LevelGuideModel getLevelGuideModel() {
    // Returns null, after a monitor message, when no ICommonData is registered.
    ICommonData commonData = callManager.get(ICommonData.class);
    if (commonData == null) {
      Statistic.newEntity().monitor(getClass(), "getNextGuidePoint", "commonData == null");
      return null;
    }
    return commonData.getLevelGuideModel();
  }

  @Override
  public void registerSafetyListener(final INaviSafetyListener safetyListener) {
    NaviSafetyListenerImpl impl = callManager.get(NaviSafetyListenerImpl.class);
    if (impl != null) {
      impl.registerSafetyListener(safetyListener);
    }
  }

  /**
   * First-set wins. If listener A is set, a call with B is ignored until
   * clearLocationSelectListener runs, after which B is accepted. Passing null while none is set
   * leaves it null.
   */
  public void setLocationSelectListener(ILocationSelectListener locationSelectListener) {
    if (this.locationSelectListener != null) {
      return;
    }
    this.locationSelectListener = locationSelectListener;
  }

  public void dispatchLocationSelectResult(String name, double lat, double lng) {
    // Reading the field once into a local means a clear between the null check and the call cannot
    // lead to a call on null.
    ILocationSelectListener listener = locationSelectListener;
    if (listener == null) {
      return;
    }
    listener.onLocationSelectResult(name, lat, lng);
  }

  /**
   * Same first-set-wins rule as setLocationSelectListener, undone by clearUgcListener.
   */
  public void setUgcListener(IUGCListener listener) {
    if (ugcListener != null) {
      return;
    }
    ugcListener = listener;
  }

  @Override
  public void setExtra(String key, Object value) {
    Statistic.ofString("key", key).putString("value", GsonUtil.toJson(value)).logWithLevel("Navigator#setExtParam", Log.VERBOSE);

    // Stores the value with a null type. setOption stores the same way but passes its type string.
    callManager.get(NaviParamsManager.class).putParam(key, value, null);
  }

  @Override
  public int setRouteData(String jsonData) {
    // Parses the JSON into the API-level route class and wraps it in the engine's NaviRouteData
    // before running the shared setRouteData2 path.
    ApiClass.NaviRouteData naviRouteData = new Gson().fromJson(jsonData, ApiClass.NaviRouteData.class);
    NaviRouteData compatNaviRouteData = new NaviRouteData(naviRouteData);
    return setRouteData2(compatNaviRouteData);
  }

  @Override
  public int setRouteData2(NaviRouteData naviRouteData) {
    boolean isNavigating = getCommonData().isNavigating();
    if (isNavigating) {
      Statistic.ofString("setRouteData:", "error is Navigating").logWithLevel("mtnavi_" + TAG, Log.VERBOSE);
      return -1;
    }
    if (naviRouteData == null) {
      Statistic.newEntity().monitor(getClass(), "setRouteData", "naviRouteData == null");
      Statistic.ofString("setRouteData", "naviRouteData == null").logWithLevel("mtnavi_" + TAG, Log.VERBOSE);
      return -1;
    }

    callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();

    PathInfo pathInfo = ConvertUtils.toPathInfo(naviRouteData.getPathInfo());
    NetworkResult networkResult = ConvertUtils.toNetworkResult(naviRouteData.getNetworkResult());

    // The route mode comes from the path's engine mode and the route type from its strategy. Both
    // are converted from the engine's PathInfo, not from caller options.
    CalcRouteOptions options = new CalcRouteOptions(ConvertUtils.toNaviRouteMode(pathInfo.getEngineMode()));
    options.setRouteType(pathInfo.getStrategy());

    NaviRouteOptions routeOptions = new NaviRouteOptions.Builder()
        .setNaviRouteMode(options.routeMode)
        .setStrategy(options.getRouteType())
        .setSceneType(options.getPriority())
        .setDriverRouteOption(options.getDriverRouteOption())
        .build();
    setRouteOptions(routeOptions);
    // 将启动参数保存下来
    commonDataEditor.setCalcRouteOptions(options);
    Statistic.ofString("NaviPathInfo:", GsonUtil.toJson(naviRouteData.getPathInfo()))
        .putString("NaviNetworkResult:", naviRouteData.getNetworkResult().toString())
        .putString("CalcRouteOptions:", GsonUtil.toJson(options))
        .logWithLevel("mtnavi_" + TAG, Log.VERBOSE);

    NaviCalculateRouteData calcData = new NaviCalculateRouteData();
    calcData.setPathInfo(pathInfo);
    calcData.setNetworkResult(networkResult);

    // A path index of -1 leaves the bike info alone. Index 0 gives bike type 0, and any other
    // index gives 1: for example, index 2 leads to setBikeInfo with type 1.
    if (naviRouteData.getPathInfo().getPathIndex() != -1) {
      BikeInfo bikeInfo = new BikeInfo();
      bikeInfo.setBikeType(naviRouteData.getPathInfo().getPathIndex() == 0 ? 0 : 1);
      setBikeInfo(bikeInfo);
    }
    return callManager.get(IRoutePlanManager.class).processCalculateRouteData(calcData, 1);
  }

  @Override
  public void setCarInfo(CarInfo carInfo) {
    Statistic.ofString("carInfo", GsonUtil.toJson(carInfo)).logWithLevel("Navigator#setCarInfo", Log.VERBOSE);

    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      naviTbt.setCarInfo(ConvertUtils.convertCarInfo(carInfo));
    }
  }

  /**
   * Expects GCJ-02 coordinates; updateLocation converts other types first. The location goes to
   * the positioning controller, then to playback recording.
   */
  public void updateLocationInternal(NaviLocation naviLocation) {
    LogUtils.logVerbose(TAG, "⚠updateLocation() called with: naviLocation = [" + naviLocation + "]");

    LocationInfo locationInfo = ConvertUtils.toLocationInfo(naviLocation);
    LocateController.getInstance().feedLocationInfo(locationInfo);

    GatherPlayback.getInstance(NaviInit.getContext()).onLocation(naviLocation);
  }

  @Override
  public void setOption(String key, String type, Object value) {
    Statistic.ofString("key", key).putString("type", type).putString("value", GsonUtil.toJson(value)).logWithLevel("Navigator#setExtParam", Log.VERBOSE);

    callManager.get(NaviParamsManager.class).putParam(key, value, type);
  }

  @Override
  public int calculateRoute(NaviRouteNode start, NaviRouteNode end, List<NaviRouteNode> wayPoints, @NonNull CalcRouteOptions calcRouteOptions) {
    Statistic.ofString("start", GsonUtil.toJson(start)).putString("end", GsonUtil.toJson(end)).logEntry("INavigator.calculateRoute");
    Statistic.ofString("start", GsonUtil.toJson(start))
        .putString("end", GsonUtil.toJson(end))
        .putString("wayPoints", GsonUtil.toJson(wayPoints))
        .putString("calcRouteOptions", GsonUtil.toJson(calcRouteOptions))
        .logWithLevel("INavigator.calculateRoute", Log.VERBOSE);
    List<NaviRouteNode> starts = new ArrayList<>();
    starts.add(start);
    return calculateRoute(starts, end, wayPoints, calcRouteOptions);
  }

  @Override
  public void stopNavi(boolean isArrived) {
    boolean isNavigating = getCommonData().isNavigating();
    Statistic.ofString("stopNavigation isArrived", String.valueOf(isArrived))
        .putString("naviStatus", String.valueOf(isNavigating))
        .putString("navigating", String.valueOf(isNavigating))
        .logWithLevel("Navigator#stopNavigation", Log.VERBOSE);
    if (!isNavigating) {
      callManager.get(INaviTbt.class).stopWhenNotNavi();
      return;
    }
    reportStopCode(isArrived ? "103" : "102");

    // navi type
    commonDataEditor.setNaviType(-1);

    GatherPlayback.getInstance(NaviInit.getContext()).onStopNavigation();
    callManager.get(INaviTbt.class).stopNavigation();
    // Cleared after the engine stops and before listeners hear onStopNavi, so they already see the
    // navigator as not navigating.
    commonDataEditor.setNavigating(false);
    callManager.get(ILocationManager.class).stop();

    callManager.get(NavigationListenerImpl.class).onStopNavi(isArrived);

    NaviRaptorNavigationManager.release();
    for (int i = 0; i < naviViews.size(); i++) {
      IBaseNaviView baseNaviView = naviViews.get(i);
      if (baseNaviView != null) {
        // Views are set visible only when the stop is an arrival. stopNavigation always passes
        // false.
        baseNaviView.setViewVisible(isArrived);
      }
    }

    commonDataEditor.reset();
    // Cleared explicitly after the reset, so the next route request starts with the flag false
    // until setRouteOptions sets it again.
    commonDataEditor.setRouteOptionsChanged(false);
    internalDataEditor.clearTraceInfos();
    // Restarts the route planning that startNavigationInternal stopped.
    callManager.get(IRoutePlanManager.class).restartRoutePlan();
    // This lookup reaches the same editor as the commonDataEditor field, because the constructor
    // registered that instance.
    callManager.get(CommonData.CommonDataEditor.class).setCalcRouteOptions(null);
    callManager.get(CommonData.CommonDataEditor.class).setDestGuidanceData(null);
    callManager.get(LocationFrequencyManager.class).stopTracking();
    callManager.get(MTAudioController.class).release();

    //埋点
    callManager.get(NaviPerfSampleManager.class).stop();
    CrossDataHolder.clear();
    NaviIconMarkerDataHolder.clear();

    TTSDowngradeManager.onNaviStop();
  }

  @Override
  public void setUseInnerVoice(boolean isUseInnerVoice, boolean isCallBackText) {
    Statistic.ofString("isUseInnerVoice", String.valueOf(isUseInnerVoice))
        .putString("isCallBackText", String.valueOf(isCallBackText))
        .logWithLevel("Navigator#setUseInnerVoice", Log.VERBOSE);

    NaviGlobalSettings naviGlobalSettings = commonDataEditor.getCommonData().getNaviGlobalSettings();
    TtsManager ttsManager = callManager.get(TtsManager.class);
    if (isUseInnerVoice && !naviGlobalSettings.isInitTts() && ttsManager != null && !ttsManager.isInitialized()) {
      InitManager initManager = callManager.get(InitManager.class);
      if (initManager != null) {
        initManager.initTts();
        naviGlobalSettings.setInitTts(true);
      }
    }

    naviGlobalSettings.setUseInnerVoice(isUseInnerVoice, isCallBackText);
  }

  @Override
  public void startNavigation(int naviType, boolean isFromMapTerminal) {
    registerStartListener();

    boolean isNavigating = commonDataEditor.getCommonData().isNavigating();
    Statistic.ofInt("naviType", naviType)
        .putString("naviStatus", String.valueOf(isNavigating))
        .logWithLevel("Navigator#startNavigation", Log.VERBOSE);

    if (isNavigating) {
      Statistic.newEntity().monitor(getClass(), "startNavigation", "mt_navi_start_navigation_on_navigating");
      Statistic.ofString("startNavigation:", "error start navigation on navigating").logWithLevel("mtnavi_" + TAG, Log.VERBOSE);

      return;
    }

    if (Navigator.getInstance().getDebugger().isTagEnabled("FORCE_USE_MOCK_NAVI") &&
        naviType == 1) {
      // force mock: real navigation starts as simulated navigation
      naviType = 2;
    }
    // navi type
    commonDataEditor.setNaviType(naviType);
    // Test mode applies when the global playback flag is set or the type is 99.
    boolean needTestMode = PlaybackConstants.isPlaybackFlag() || naviType == 99;

    // localtest service start locationProvider is Playback
    if (needTestMode) {
      LogUtils.logInfo(TAG, "\u26a0\ufe0fstartNavigation() switchLocationProvider PLAYBACK: naviType = TEST_NEVI [99]");
      callManager.get(ILocationManager.class).selectProvider(ILocationManager.LocationProviderType.PLAYBACK);
      callManager.get(ILocationManager.class).start();
      // 回放模式按模拟导航类型启动
      naviType = 2;
    } else if (naviType == 2) {
      // With this debug tag, simulated navigation keeps the normal provider instead of switching
      // to mock locations.
      if (Navigator.getInstance().getDebugger().isTagEnabled("navi_forbid_auto_emulator")) {
        // simulate not allowed
        callManager.get(ILocationManager.class).start();
      } else {
        initEmulatorData();
      }
    } else {
      callManager.get(ILocationManager.class).start();
    }
    startNavigationInternal(naviType, isFromMapTerminal);
  }

  @Override
  public void removeParallelRoadListener(IParallelRoadListener parallelRoadListener) {
    ParallelRoadListenerImpl impl = callManager.get(ParallelRoadListenerImpl.class);
    if (impl != null) {
      impl.removeListener(parallelRoadListener);
    }
  }

  @Override
  public void setTtsPlaying(boolean isStopEngine) {
    Statistic.ofString("playing", String.valueOf(isStopEngine)).logWithLevel("Navigator#setTtsPlaying", Log.VERBOSE);

    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      naviTbt.setBackgroundNavi(!isStopEngine);
    }
  }

  @Override
  public void unbindNaviView(IBaseNaviView naviView) {
    // statistic
    Statistic.ofString("unbindView", "unbindView").logWithLevel("INavigator#unbindView", Log.VERBOSE);

    if (naviView == null) {
      Statistic.ofString("unbindView", "naviView is null").logWithLevel("INavigator#unbindView", Log.VERBOSE);
      return;
    }

    naviViews.remove(naviView);

    naviView.onResumeView();
    INavigatorPlayback innerPlayback = this.playback;
    if (innerPlayback != null) {
      innerPlayback.setView(null);
    }
  }

  @Override
  public int getLastErrorCode() {
    Statistic.ofInt("getDayNight",
        callManager.get(INaviTbt.class).getDayNight()).logWithLevel("Navigator#getDayNight", Log.VERBOSE);
    return callManager.get(INaviTbt.class).getDayNight();
  }

  @Override
  public void setRouteMode(NaviRouteMode routeMode) {
    Statistic.ofString("naviRouteMode", GsonUtil.toJson(routeMode)).logWithLevel("Navigator#setNaviRouteMode", Log.VERBOSE);

    callManager.get(IRoutePlanManager.class).setRouteMode(routeMode);
    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      naviTbt.setRouteMode(routeMode);
    }
  }

  @Override
  public void destroy() {
    Statistic.ofString("destroy", "destroy").logWithLevel("Navigator#destroy", Log.VERBOSE);

    multipleRouteCache = null;
    actionResultListener = null;
    naviViews.clear();

    callManager.get(ILocationManager.class).destroy();
    callManager.get(NavigationListenerImpl.class).clearNavigationListeners();
    callManager.get(TtsManager.class).stop2();
    callManager.get(LocationFrequencyManager.class).stopTracking();
    callManager.get(INavigatorPlayback.class).onDestroy();
    callManager.get(INaviTbt.class).destroy();
  }

  @Override
  public void bindNaviView(IBaseNaviView naviView) {
    // statistic
    Statistic.ofString("bindView", "bindView").logWithLevel("INavigator#bindView", Log.VERBOSE);

    if (naviView == null || naviViews.contains(naviView)) {
      Statistic.ofString("bindView", "naviView is null or mArrNaviView.contains(naviView)").logWithLevel("INavigator#bindView", Log.VERBOSE);
      return;
    }

    naviViews.add(naviView);

    naviView.onShow();
    INavigatorPlayback innerPlayback = this.playback;
    if (innerPlayback != null) {
      innerPlayback.setView(naviView);
    }
  }

  @Override
  public boolean isRouting() {
    return commonDataEditor.getCommonData().getNaviGlobalSettings().getIsUseInnerVoice();
  }

  @Override
  public boolean isInitialized() {
    Statistic.ofString("hasInit", String.valueOf(callManager.get(InitManager.class).isInitialized())).logWithLevel("Navigator#hasInit", Log.VERBOSE);
    return callManager.get(InitManager.class).isInitialized();
  }

  @Override
  public void setUseInnerTts(boolean isUseInnerTTS) {
    Statistic.ofString("setUseInnerTts", "isUsed:" + isUseInnerTTS).logWithLevel("Navigator#setUseInnerTts", Log.VERBOSE);

    TtsManager ttsManager = callManager.get(TtsManager.class);
    if (ttsManager != null) {
      ttsManager.setUseInnerTts(isUseInnerTTS);
    }
  }

  @Override
  public int getBroadcastMode() {
    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      return naviTbt.getBroadcastMode();
    }
    return -1;
  }

  @Override
  public int getDataServerVersion() {
    Statistic.ofInt("version",
        callManager.get(INaviTbt.class).getDataServerVersion()).logWithLevel("Navigator#getDataServerVersion", Log.VERBOSE);
    return callManager.get(INaviTbt.class).getDataServerVersion();
  }

  @Override
  public String getEngineId() {
    Statistic.ofString("EngineId", callManager.get(INaviTbt.class).getEngineId()).logWithLevel("Navigator#getEngineId", Log.VERBOSE);
    return callManager.get(INaviTbt.class).getEngineId();
  }

  @Override
  public INaviTbt getTbtManager() {
    return callManager.get(INaviTbt.class);
  }

  @Override
  public String getNaviEngineVersion() {
    INaviTbt iNaviTbt = callManager.get(INaviTbt.class);
    if (iNaviTbt != null) {
      Statistic.ofString("naviEngineVersion", iNaviTbt.getNaviEngineVersion()).logWithLevel("Navigator#getNaviEngineVersion", Log.VERBOSE);
      return iNaviTbt.getNaviEngineVersion();
    }
    return null;
  }

  @Override
  public String getNaviSessionId() {
    Statistic.ofString("SessionId", callManager.get(INaviTbt.class).getNaviSessionId()).logWithLevel("Navigator#getNaviSessionId", Log.VERBOSE);
    return callManager.get(INaviTbt.class).getNaviSessionId();
  }

  @Override
  public int getNaviType() {
    Statistic.ofInt("naviType", callManager.get(INaviTbt.class).getNaviType()).logWithLevel("Navigator#getNaviType", Log.VERBOSE);
    return callManager.get(INaviTbt.class).getNaviType();
  }

  @Override
  public void setRouteOptions(NaviRouteOptions options) {
    commonDataEditor.setRouteOptionsChanged(true);

    NaviRouteOptions tmpOptions = options;
    if (tmpOptions == null) {
      tmpOptions = new NaviRouteOptions.Builder().build();
    }

    IRoutePlanManager iRoutePlanManager = callManager.get(IRoutePlanManager.class);
    iRoutePlanManager.updateRouteOptions(tmpOptions);
  }

  @Override
  public void setRouteTimeout(long timeoutMs) {
    //埋点
    GatherPlayback.getInstance(NaviInit.getContext()).onSetSelectedId(getRouteMode(), timeoutMs);
    callManager.get(INaviTbt.class).setTimeOffset(timeoutMs);
  }

  @Override
  public boolean isRouteIdsMatch(List<String> naviRouteIds) {
    try {
      String[] ids = callManager.get(INaviTbt.class).getStartNaviRouteIds();
      if (ids != null && naviRouteIds != null) {
        if (ids.length != naviRouteIds.size()) {
          return false;
        }
        List<String> idList = Arrays.asList(ids);
        for (String id : naviRouteIds) {
          if (!idList.contains(id)) {
            return false;
          }
        }
        return true;
      }
      return false;
    } catch (Exception e) {
      LoganProxy.w("Shadow-MtNavi-" + TAG + "isRouteIdsMatch() return true with: routeIds = [" + naviRouteIds + "]" + e.getMessage(), Log.DEBUG);
      return true;
    }
  }

  @Override
  public void setVoiceEnabled(boolean isTtsFree) {
    Statistic.ofString("setTtsFree", "isFree:" + isTtsFree).logWithLevel("Navigator#setTtsFree", Log.VERBOSE);

    callManager.get(INaviTbt.class).setBackgroundNavi(isTtsFree);
    if (isTtsManualPlay() && isTtsFree) {
      callManager.get(MTAudioController.class).abandonAudioFocus2();
    }
  }

  @Override
  public void setBikeInfo(BikeInfo bikeInfo) {
    Statistic.ofString("bikeInfo", GsonUtil.toJson(bikeInfo)).logWithLevel("Navigator#setBikeInfo", Log.VERBOSE);

    CommonData.CommonDataEditor commonDataEditor = callManager.get(CommonData.CommonDataEditor.class);
    commonDataEditor.setBikeType(bikeInfo.getBikeType() == 0 ? 0 : 1);

    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      naviTbt.setBikeInfo(bikeInfo);
    }
  }

  @Override
  public void reset() {
    Statistic.ofString("stopTTS", "stopTTS").logWithLevel("Navigator#stopTTS", Log.VERBOSE);

    TtsManager ttsManager = callManager.get(TtsManager.class);
    if (ttsManager != null && ttsManager.isInitialized()) {
      ttsManager.stop2();
    }
  }

  @Override
  public void selectEngine(String mainRouteId) {
    Statistic.ofString("selectMainPathID", "routeId:" + mainRouteId).logWithLevel("Navigator#selectMainPathID", Log.VERBOSE);

    // The engine switches to the given main path first, and playback records the change
    // afterwards.
    callManager.get(INaviTbt.class).changeNaviPathToMainPath(mainRouteId);
    //埋点
    GatherPlayback.getInstance(NaviInit.getContext()).onMultiPathsRouteChanged(mainRouteId);
  }

  @Override
  public boolean playNaviManual() {
    TtsManager ttsManager = callManager.get(TtsManager.class);
    // Returns false when no TtsManager is registered, and that result is still logged and recorded
    // to playback.
    boolean r = ttsManager != null ? ttsManager.playManual() : false;
    Statistic.ofString("result", String.valueOf(r)).logWithLevel("Navigator#playNaviManual", Log.VERBOSE);
    GatherPlayback.getInstance(NaviInit.getContext()).onPlayNaviManual(r);
    LogUtils.logInfo(TAG, "NavigatorInternal onPlayNaviManual result ==  " + r);

    return r;
  }

  @Override
  public int calculateRoute(@NonNull List<NaviRouteNode> starts, NaviRouteNode end, List<NaviRouteNode> wayPoints, @NonNull CalcRouteOptions calcRouteOptions) {
    Statistic.ofString("start", GsonUtil.toJson(ListUtils.getFirstElement(starts))).putString("end", GsonUtil.toJson(end)).logEntry("INavigator.calculateRoute");
    Statistic.ofString("start", GsonUtil.toJson(ListUtils.getFirstElement(starts))).putString("end", GsonUtil.toJson(end)).putString("wayPoints", GsonUtil.toJson(wayPoints)).logWithLevel("calculateRoute", Log.VERBOSE);

    if (end == null) {
      Statistic.newEntity().monitor(getClass(), "calculateRoute1", "end == null");
      return -1;
    }
    callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
    NaviRouteOptions options = new NaviRouteOptions.Builder()
        .setNaviRouteMode(calcRouteOptions.routeMode)
        .setStrategy(calcRouteOptions.getRouteType())
        .setSceneType(calcRouteOptions.getPriority())
        .setDriverRouteOption(calcRouteOptions.getDriverRouteOption())
        .build();
    setRouteOptions(options);
    GatherPlayback.getInstance(NaviInit.getContext()).onCalcRouteStart(starts, end, wayPoints, options);

    commonDataEditor.setCalcRouteOptions(calcRouteOptions);

    NaviCalculateRouteData calculateRouteData = new NaviCalculateRouteData();
    calculateRouteData.setRouteNodes(starts);
    calculateRouteData.setDestinationNode(end);
    calculateRouteData.setPassNodes(wayPoints);
    calculateRouteData.setRouteOptions(options);
    return callManager.get(IRoutePlanManager.class).processCalculateRouteData(calculateRouteData, 2);
  }

  @Override
  public void addCalculateRouteListener(ICalculateRouteListener routeListener) {
    Statistic.ofString("addCalculateRouteListener", "add CalculateRouteListener").logWithLevel("Navigator#addCalculateRouteListener", Log.VERBOSE);

    callManager.get(NavigationListenerImpl.class).addCalculateRouteListener(routeListener);
  }

  @Override
  public boolean isTbtReady() {
    int multipleRouteIsActive = getCommonData().getCloudData().getMultiPathForce(NaviRouteMode.getIndex(getRouteMode()));
    if (multipleRouteIsActive > 0 && Navigator.getInstance().getCommonData().isNavigating() && multipleRouteCache != null) {
      return multipleRouteCache;
    }
    if (multipleRouteIsActive == 2) {
      //强制命中
      multipleRouteCache = true;
      return true;
    }
    if (multipleRouteIsActive == 1) {
      //强制不命中
      multipleRouteCache = false;
      return false;
    }
    multipleRouteCache = getGlobalSettings().isMultipleRouteNaviModeSwitch(getRouteMode());
    return multipleRouteCache;
  }

  @Override
  public boolean onDriveReport(Activity context, ApiClass.NaviResultData naviResultData) {
    NaviResultData newResultData = new NaviResultData(naviResultData);
    Statistic.ofString("onDriveReport", "resultData：" +
        GsonUtil.toJson(newResultData)).logWithLevel("NavigatorInternal", Log.VERBOSE);

    if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
      if (newResultData.distance < RESULT_MIN_DISTANCE) {
        return false;
      }

      LoganProxy.w("Light-MtNavi-" + TAG + " ❤ 进入导航结束页", Log.DEBUG);
      String uri = "exampleapp://navi.example/mapchannel/navi/result";
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
      intent.putExtra(EXTRA_RESULT_DATA, PageTransferHelper.putObject(newResultData));
      intent.setPackage(context.getPackageName());
      context.startActivity(intent);
      return true;
    }

    return false;
  }

  @Override
  public void unregisterSafetyListener(final INaviSafetyListener safetyListener) {
    NaviSafetyListenerImpl impl = callManager.get(NaviSafetyListenerImpl.class);
    if (impl != null) {
      impl.unregisterSafetyListener(safetyListener);
    }
  }

  @Override
  public void init(Context context, InfoProvider infoProvider, NaviGlobalSettings naviGlobalSettings, final IActionResultListener initResultListener) {
    Context appContext = context.getApplicationContext();

    LoganProxy.w("Shadow-MtNavi-" + TAG + " init() called with: BuildTime = [2025-10-24 10:41] GitCommit = [98f570b] VERSION_NAME = [5.7.200.1.4]", Log.DEBUG);
    Statistic.ofString("infoProvider", GsonUtil.toJson(infoProvider))
        .putString("naviGlobalSettings", GsonUtil.toJson(naviGlobalSettings))
        .logWithLevel("Navigator#init", Log.VERBOSE);
    NaviGlobalSettings globalSettings = naviGlobalSettings;
    if (naviGlobalSettings == null) {
      globalSettings = getGlobalSettings();
    }
    final NaviGlobalSettings useSettings = globalSettings;
    ContextSingletonProxy.bindInstance(appContext);

    // 判断是否为预置化环境，如果是，则需先执行插件加载的操作
    prepareEnvironment(appContext, infoProvider, new IActionResultListener() {
      @Override
      public void onSuccess() {
        // The result decides whether the caller's listener gets onSuccess or onFailure and whether
        // the init metric reports 1 or 0.
        boolean isInitSuccess = callManager.get(InitManager.class).init2(appContext, infoProvider, callManager, useSettings);
        HashMap<String, String> mapTag = new HashMap<>();
        mapTag.put("isPreset", String.valueOf(MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()));
        if (isInitSuccess) {
          if (initResultListener != null) {
            initResultListener.onSuccess();
          }

          if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            // In a preset environment this navigator is handed to MtNaviManager only after a
            // successful init, and after the caller's listener has been told.
            MtNaviManager.getInstance().setNavigatorWrapper(NavigatorInternal.this);
          }

          Statistic.ofString("initResultListener", "success").logWithLevel("NavigatorInternal#init", 1);
          mapTag.put("isSuccess", String.valueOf(1));
          NaviRaptor.getInstance().reportFloat("mt_navi_navigator_init", FLOAT_ONE, mapTag, null);
        } else {
          if (initResultListener != null) {
            initResultListener.onFailure("initResultListener fail " + isInitSuccess);
          }
          Statistic.ofString("initResultListener", "fail").logWithLevel("NavigatorInternal#init", 1);
          mapTag.put("isSuccess", String.valueOf(0));
          NaviRaptor.getInstance().reportFloat("mt_navi_navigator_init", FLOAT_ZERO, mapTag, null);
        }
        Statistic.newEntity().monitor(getClass(), "init", isInitSuccess ?
            "mt_navi_init_navigation_success" : "mt_navi_init_navigation_failure");
      }

      @Override
      public void onFailure(String errorMessage) {
        if (initResultListener != null) {
          initResultListener.onFailure(errorMessage);
        }
        HashMap<String, String> mapTag = new HashMap<>();
        mapTag.put("isPreset", String.valueOf(MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()));
        mapTag.put("isSuccess", String.valueOf(0));
        NaviRaptor.getInstance().reportFloat("mt_navi_navigator_init", FLOAT_ZERO, mapTag, null);
      }
    });
  }

  @Override
  public void setPathStrategy(int strategy) {
    startNavigation(strategy, false); }

  @Override
  public String getSessionToken() {
    return callManager.get(INaviTbt.class).getNaviSessionId(); }

  @Override
  public boolean isNaviStarted() {
    return callManager.get(InitManager.class).isInitialized(); }

  @Override
  public void setLocation(Location location, CoordinateType cord) {
    if (cord == CoordinateType.WGS) {
      //wgs84转gcj02坐标
      Pair<Double, Double> pair = LocationUtils.toGcj02(location.getLatitude(), location.getLongitude());
      location.setLatitude(pair.first);
      location.setLongitude(pair.second);
    }
    callManager.get(INaviTbt.class).updateLocation(location);
  }

  @Override
  public void removeNavigationListener(INavigationListener listener) {
    Statistic.ofString("removeNavigationListener", "remove NavigationListener").logWithLevel("Navigator#removeNavigationListener", Log.VERBOSE);

    // Also how the start-timing listener from registerStartListener takes itself off.
    callManager.get(NavigationListenerImpl.class).removeNavigationListener(listener);
  }

  @Override
  public int getPathStrategy() {
    return callManager.get(INaviTbt.class).getPathStrategy();
  }

  @Override
  public int reCalcRouteWithPrefer(int strategy) {
    Statistic.ofInt("strategy", strategy).logWithLevel("Navigator#reCalcRouteWithPrefer", Log.VERBOSE);
    return callManager.get(INaviTbt.class).reCalcRouteWithPrefer(strategy);
  }

  @Override
  public void setSpeakEnabled(boolean enable) {
    if (!enable) {
      TtsManager ttsManager = callManager.get(TtsManager.class);
      if (ttsManager != null) {
        ttsManager.interrupt();
      }
    }
  }

  @Override
  public void setSimulateEnabled(boolean isEnabled) {
    Statistic.ofString("multipleRouteEnable", String.valueOf(isEnabled)).logWithLevel("Navigator#setMultipleRouteEnable", Log.VERBOSE);

    // A test switch can block the multi-route setting entirely.
    if (TestConstants.interceptAltRouteSwitch) {
      return;
    }
    getGlobalSettings().setMultipleRouteNaviModeSwitch(isEnabled);
    callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
  }

  @Override
  public String[] getStartNaviRouteIds() {
    return callManager.get(INaviTbt.class).getStartNaviRouteIds();
  }

  @Override
  public void selectRouteId(String selectRouteId) {
    Statistic.ofString("routeId:", selectRouteId).logWithLevel("mtnavi_" + TAG, Log.VERBOSE);

    //埋点
    GatherPlayback.getInstance(NaviInit.getContext()).onSetRouteSelectedId(getRouteMode(), selectRouteId);
    callManager.get(INaviTbt.class).selectRouteId(selectRouteId);
  }

  @Override
  public boolean isAutoInitEnabled() {
    // True once an info provider has been set on InitManager, whether through init or
    // setInfoProvider.
    return callManager.get(InitManager.class).isInfoProviderSet();
  }

  @Override
  public String getSelectedRouteId() {
    return callManager.get(INaviTbt.class).getSelectedRouteId();
  }

  @Override
  public void setPageFinishing(boolean finishing) {
    this.pageFinishing = finishing;
  }

  /**
   * The navigation page is gone: the listeners it set are dropped, so the next page's are taken
   * (setUgcListener and setLocationSelectListener keep the first one), and once the page has
   * left for good its activity is no longer handed out.
   */
  public void releaseOnPageDestroy() {
    clearUgcListener();
    clearLocationSelectListener();
    // Only a page that is leaving for good drops the stored activity. A page that stops without
    // finishing keeps it.
    if (pageFinishing) {
      getContextManager().setActivity(null);
    }
  }

  @Override
  public void setBroadcastMode(int mode) {
    Statistic.ofInt("mode", mode).logWithLevel("Navigator#setBroadcastMode", Log.VERBOSE);

    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      naviTbt.setBroadcastMode(mode);
    }
    if (mode == 1) {
      reset();
    }
    //存储播报模式
    NaviRouteMode naviRouteMode = getRouteMode();
    String broadKeyPreRoute = "NAVI_VOICE_MODE" + NaviRouteMode.getText(naviRouteMode);
    //设置，仅当前模态更新导航播报
    SettingStorage.saveIntToNaviStorage(broadKeyPreRoute, mode);
  }

  @Override
  public void setCalculateRouteListener(ShadowNaviCalculateRouteListener listener) {
    Statistic.ofString("setCalculateRouteListener", "set ApiCalculateRouteListener").logWithLevel("Navigator#setCalculateRouteListener", Log.VERBOSE);

    callManager.get(NavigationListenerImpl.class).setShadowRouteListener(listener);
  }

  @Override
  public void setRoadNetRequestEnable(boolean isRequestEnable) {
    Statistic.ofString("setRoadNetRequestEnable", "isRequestEnable:" + isRequestEnable).logWithLevel("Navigator#setRoadNetRequestEnable", Log.VERBOSE);

    callManager.get(INaviTbt.class).setRoadNetRequestEnable(isRequestEnable);
  }

  @Override
  public void setYawEnable(boolean isYawEnable) {
    Statistic.ofString("setYawEnable", "isYawEnable:" + isYawEnable).logWithLevel("Navigator#setYawEnable", Log.VERBOSE);

    callManager.get(INaviTbt.class).setYawEnable(isYawEnable);
  }

  @Override
  public void startNaviActivity(Activity activity, String routeData) {
    if (!MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
      LoganProxy.w("Light-MtNavi-" + TAG + " 非预置包环境无法跳转页面", Log.DEBUG);
      return;
    }
    ApiClass.NaviRouteData naviRouteData = new Gson().fromJson(routeData, ApiClass.NaviRouteData.class);
    NaviRouteData newRouteData = new NaviRouteData(naviRouteData);

    Intent startNaviIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://navi.example/mapchannel/navi/navigation"));
    startNaviIntent.setPackage(NaviInit.getContext().getPackageName());
    StartNaviParams startNaviParams = new StartNaviParams();
    startNaviParams.setFrom("map_app");
    startNaviParams.setNaviType(1);
    startNaviParams.setRouteId(naviRouteData.naviPathInfo.routeId);
    startNaviParams.setSelectRouteToNavi(true);
    startNaviParams.setStartPoint(newRouteData.getPathInfo().getStartPoint());
    startNaviParams.setWayPoints(newRouteData.getPathInfo().getWayPoints());
    startNaviParams.setEndPoint(newRouteData.getPathInfo().getEndPoint());
    startNaviParams.setStrategy(newRouteData.getPathInfo().getDistance());
    startNaviParams.setEngineMode(newRouteData.getPathInfo().getRouteMode());
    String startNaviParamsStr = startNaviParams.toGsonString();
    NaviLog.debugWithTag(TAG, "NavigatorInternal#startNaviActivity " + startNaviParamsStr);
    startNaviIntent.putExtra("START_NAVI_PARAMS", startNaviParamsStr);
    try {
      activity.startActivity(startNaviIntent);
    } catch (SecurityException e) {
      NaviLog.debugWithTag(TAG, "NavigatorInternal#startNaviActivity " + e.getMessage());
    }

  }

  @Override
  public void switchParallelRoad(int currentStatus) {
    Statistic.ofInt("parallelType", currentStatus).logWithLevel("Navigator#switchParallelRoad", Log.VERBOSE);

    INaviTbt naviTbt = callManager.get(INaviTbt.class);
    if (naviTbt != null) {
      naviTbt.switchParallelRoad(currentStatus);
    }
    //记录日志
    GatherPlayback.getInstance(NaviInit.getContext()).onParallelRoute(currentStatus);
    NaviParallelRoadStatus parallelRoadStatus = commonDataEditor.getCommonData().getParallelRoadStatus();
    if (parallelRoadStatus == null) {
      return;
    }
    int type = parallelRoadStatus.paraRoadFlag;
    if (currentStatus == 1 && type != 0) {
      NaviOceanStatistic.sendOcean(type == 1 ? "b_ditu_lv48xx58_mc" : "b_ditu_gv4w5gpa_mc");
    }
    if (currentStatus == 2 && type != 0) {
      NaviOceanStatistic.sendOcean(parallelRoadStatus.elevatedRoadFlag == 1 ? "b_ditu_6oqi6nvz_mc" : "b_ditu_9a3grjxs_mc");
    }
  }

  @Override
  public void removeCalculateRouteListener(ICalculateRouteListener routeListener) {
    Statistic.ofString("removeCalculateRouteListener", "remove CalculateRouteListener").logWithLevel("Navigator#removeCalculateRouteListener", Log.VERBOSE);

    callManager.get(NavigationListenerImpl.class).removeCalculateRouteListener(routeListener);
  }

  @Override
  public void refreshTbtInfo() {
    callManager.get(INaviTbt.class).refreshTbtInfo();
  }

  @Override
  public boolean isParallelRoadAvailable(int strategy) {
    Statistic.ofInt("strategy", strategy).logWithLevel("Navigator#setWayPointRemovedStrategy", Log.VERBOSE);

    return callManager.get(INaviTbt.class).setWaypointRemovedStrategy(strategy);
  }

  /**
   * Returns -2 when NaviSafetyListenerImpl cannot be looked up, so a caller can tell that apart
   * from a real count of 0.
   */
  public int getSafetyListenerCount() {
    NaviSafetyListenerImpl impl = callManager.get(NaviSafetyListenerImpl.class);
    if (impl != null) {
      return impl.getListenerCount();
    }
    return -2;
  }

  @Override
  public int calculateRoute(NaviRouteNode end, List<NaviRouteNode> wayPoints, @NonNull CalcRouteOptions calcRouteOptions) {
    if (end == null) {
      Statistic.newEntity().monitor(getClass(), "calculateRoute2", "end == null");
      Statistic.ofString("calculateRoute2", "end == null").logWithLevel("INavigator.calculateRoute", Log.VERBOSE);
      return -1;
    }
    callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
    NaviRouteOptions options = new NaviRouteOptions.Builder()
        .setNaviRouteMode(calcRouteOptions.routeMode)
        .setStrategy(calcRouteOptions.getRouteType())
        .build();
    setRouteOptions(options);
    GatherPlayback.getInstance(NaviInit.getContext()).onReCalcRouteStart(end, wayPoints, options);

    commonDataEditor.setCalcRouteOptions(calcRouteOptions);
    return callManager.get(INaviTbt.class).calculateRoute(ConvertUtils.toModelNaviPoint(end), ConvertUtils.toModelNaviPointArray(wayPoints), calcRouteOptions.getRouteType());
  }

  /**
   * Interrupt path: stops the engine and puts each view into destination guidance (onHide). The
   * frequency manager is reset before the views are told and stopped after.
   */
  public void stopNavigationInternal() {
    Navigator.getInstance().getCommonDataEditor().setUgcEnabled(true);

    GatherPlayback.getInstance(NaviInit.getContext()).onStopNavigation();
    callManager.get(INaviTbt.class).stopNavigation();

    LocationFrequencyManager locationFrequencyManager = callManager.get(LocationFrequencyManager.class);
    if (locationFrequencyManager != null) {
      locationFrequencyManager.resetState();
    }

    if (naviViews.size() > 0) {
      for (IBaseNaviView view : naviViews) {
        view.onHide();
      }
    }

    if (locationFrequencyManager != null) {
      locationFrequencyManager.stopTracking();
    }
  }

  @Override
  public void updateLocation(NaviLocation naviLocation, CoordinateType coordinateType) {
    if (coordinateType != CoordinateType.GCJ)  {
      NaviLocation newNaviLocation = naviLocation.deepClone();
      Pair<Double, Double> pair = LocationUtils.toGcj02(naviLocation.latitude, naviLocation.longitude);
      newNaviLocation.latitude = pair.first;
      newNaviLocation.longitude = pair.second;
      updateLocationInternal(newNaviLocation);
    } else {
      updateLocationInternal(naviLocation);
    }
  }

  /**
   * Returns -2 when NaviSafetyListenerImpl is missing. Otherwise it returns the result of forcing
   * the safety service to stop.
   */
  public int getForceStopSafetyResult() {
    NaviSafetyListenerImpl impl = callManager.get(NaviSafetyListenerImpl.class);
    if (impl != null) {
      return impl.forceStopNaviSafetyService();
    }
    return -2;
  }

  @Override
  public void addNavigationListener(INavigationListener listener) {
    Statistic.ofString("addNavigationListener", "add NavigationListener").logWithLevel("Navigator#addNavigationListener", Log.VERBOSE);

    callManager.get(NavigationListenerImpl.class).addNavigationListener(listener);
  }

  @Override
  public void init(Context context, InfoProvider infoProvider) {
    // Passes null settings and a null listener, so init falls back to the current global settings
    // and reports to no one.
    this.init(context, infoProvider, null, null);
  }

  @Override
  @NonNull
  public INavigatorPlayback getPlayback() { return playback; }

  @Override
  @NonNull
  public INavigateTester getNavigateTester() { return navigateTester; }

  @Override
  public IRequestProxyManager getRequestProxyManager() {
    return callManager.get(IRequestProxyManager.class);
  }

  @Override
  public IDriverRouteManager getDriverRouteManager() {
    return callManager.get(IDriverRouteManager.class);
  }

  @Override
  public CommonData.CommonDataEditor getCommonDataEditor() { return commonDataEditor; }

  @Override
  public void setInfoProvider(InfoProvider infoProvider) {
    callManager.get(InitManager.class).setInfoProvider(infoProvider);
  }

  @Override
  public void uploadLocationLog(Context context) {
    LocateController.getInstance().startUploadLocationLogFiles(context, null);
  }

  @Override
  public ContextManager getContextManager() { return callManager.get(ContextManager.class); }

  @Override
  public InfoProvider getInfoProvider() { return callManager.get(InitManager.class).getInfoProvider(); }

  @NonNull
  @Override
  public ICommonData getCommonData() { return commonDataEditor.getCommonData(); }

  @Nullable
  @Override
  public NaviPath getCurrentPath() { return commonDataEditor.getCommonData().getCurrentPath(); }

  @NonNull
  @Override
  public INavigateDebugger getDebugger() { return debugger; }

  @Override
  public void init(Context context, InfoProvider infoProvider, NaviGlobalSettings naviGlobalSettings) {
    this.init(context, infoProvider, naviGlobalSettings, null);
  }

  @Override
  public void setActionResultListener(IActionResultListener listener) {
    // Replaces any pending listener. The new one fires on the next start that reaches
    // startNavigationInternal.
    actionResultListener = listener;
  }

  @Override
  public void setPath(NaviPath naviPath) {
    // The given path goes to the route guide manager as a road-condition update.
    callManager.get(IRouteGuideManager.class).updateRoadConditions(naviPath);
  }

  @Override
  public NaviLocation getLocation() { return commonDataEditor.getCommonData().getLastLocation();
  }

  @Override
  public int getNaviServerVersion() {
    return callManager.get(INaviTbt.class).getNaviServerVersion();
  }

  @NonNull
  @Override
  public IInternalData getInternalData() { return internalDataEditor.getInternalData(); }

  @Override
  public ILocationManager getLocationManager() { return callManager.get(ILocationManager.class); }

  @Override
  public NaviGlobalSettings getGlobalSettings() {
    return commonDataEditor.getCommonData().getNaviGlobalSettings(); }

  @Override
  public void downloadSo(Context context, int initType, @Nullable IActionResultListener initResultListener) {
    // Loads the native engine library for the given init type and reports to the listener, which
    // may be null.
    NaviSoLoader.loadSo(context, initType, initResultListener);
  }

  @Override
  public boolean isRecalculating() {
    return !getCommonData().getCloudData().getBusinessConfig().mt_navi_force_no_proxy;
  }

  @Override
  public void init(Context context, InfoProvider infoProvider, IActionResultListener initResultListener) {
    this.init(context, infoProvider, null, initResultListener);
  }

  @Override
  public boolean isSoDownloaded(Context context) { return NaviSoLoader.isNaviEngineAvailable(context); }

  @Override
  public int refreshRoute() { return callManager.get(INaviTbt.class).refreshRoute(); }

  /**
   * Always stops as a non-arrival, so the stop code is the non-arrival one and views are set not
   * visible.
   */
  @Override
  public void stopNavigation() { stopNavi(false); }

  @NonNull
  @Override
  public NaviRouteMode getRouteMode() { return callManager.get(IRoutePlanManager.class).getRouteMode(); }

  @Override
  public IFloatingNaviViewManager getFloatingViewManager() { return callManager.get(InitManager.class).getFloatingNaviViewManager(); }

  @Override
  public int getRouteCount() {
    return callManager.get(INaviTbt.class).getWaypointRemovedStrategy();
  }

  @Override
  public void addDebuggerListener(INavigateDebuggerListener listener) {
    debugger.addListener(listener);
  }

  @Override
  public void removeDebuggerListener(INavigateDebuggerListener listener) {
    debugger.removeListener(listener);
  }

  /**
   * Opens the destination's detail page. Does nothing when no destination detail is set.
   */
  public void showDestinationDetail(Context context) {
    String detail = getCommonData().getDestinationDetail();
    // A null context or an empty or null detail string opens nothing.
    if (context == null || TextUtils.isEmpty(detail)) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detail));
    // Limits the view intent to the calling app's own package.
    intent.setPackage(context.getPackageName());
    if (!(context instanceof Activity)) {
      // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
      // not an Activity, such as the application context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }
}
