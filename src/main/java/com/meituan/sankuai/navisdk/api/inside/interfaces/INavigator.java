/*
 * Defines the host-facing navigation controller, which also takes on the members of INaviSafety
 * and INavigatorWrapper. A host initialises it through one of four init overloads and can check
 * isInitialized. It calculates routes through the calculateRoute variants, starts guidance with
 * startNavigation and ends it with stopNavigation or stopNavi, with destroy and reset alongside.
 * Listener registration comes in add and remove pairs for route calculation, navigation, debugging
 * and parallel roads. Getters expose sub-managers such as the location, request proxy, floating
 * view and driver route managers.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.CarInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.init.ContextManager;
import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.playback.INavigatorPlayback;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.INavigatorWrapper;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.tbt.model.LevelGuideModel;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.NaviRouteData;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.List;

public interface INavigator extends INaviSafety, INavigatorWrapper {
    /**
     * Two of the four init overloads are deprecated. The two that are not deprecated also take an
     * IActionResultListener, and one of those adds NaviGlobalSettings.
     */
    @Deprecated
    void init(Context ctx, InfoProvider infoProvider);

    IInternalData getInternalData();

    CommonData.CommonDataEditor getCommonDataEditor();

    INavigatorPlayback getPlayback();

    @Deprecated
    void init(Context ctx, InfoProvider infoProvider, NaviGlobalSettings settings);

    void reset();

    @NonNull
    NaviRouteMode getRouteMode();

    void setRouteMode(NaviRouteMode engineType);

    void setInfoProvider(InfoProvider infoProvider);

    IRequestProxyManager getRequestProxyManager();

    /**
     * All four route calculation calls return an int and require non-null CalcRouteOptions; they
     * differ in how the start, via points and targets are passed.
     */
    int calculateRoute(NaviRouteNode from, NaviRouteNode to, List<NaviRouteNode> via, @NonNull CalcRouteOptions options);

    /**
     * Here the single node besides the start is named wayPoint, and the targets come as a non-null
     * list.
     */
    int calculateRouteByClone(NaviRouteNode from, NaviRouteNode wayPoint, @NonNull List<NaviRouteNode> to, @NonNull CalcRouteOptions options);

    int calculateRoute(NaviRouteNode node, List<NaviRouteNode> dests, @NonNull CalcRouteOptions options);

    /**
     * Parameter names stand as written: the first list is via, then target, and the second list is
     * named options, separate from calcRouteOptions.
     */
    int calculateRoute(List<NaviRouteNode> via, NaviRouteNode target, List<NaviRouteNode> options, @NonNull CalcRouteOptions calcRouteOptions);

    void addCalculateRouteListener(ICalculateRouteListener listener);

    void removeCalculateRouteListener(ICalculateRouteListener listener);

    void setActionResultListener(IActionResultListener actionResultListener);

    @NonNull
    ICommonData getCommonData();

    void addNavigationListener(INavigationListener listener);

    void removeNavigationListener(INavigationListener listener);

    /**
     * Speech and voice are two separate flags; setUseInnerVoice, setUseInnerTts and setTtsPlaying
     * are further separate setters.
     */
    void setSpeakEnabled(boolean on);

    void setVoiceEnabled(boolean on);

    void setPathStrategy(int strategy);

    /**
     * One of two stop calls: this one takes isArrived, and stopNavigation takes no argument.
     */
    void stopNavi(boolean isArrived);

    void setYawEnable(boolean on);

    void setRoadNetRequestEnable(boolean on);

    void setRouteOptions(NaviRouteOptions routeOptions);

    void init(Context context, InfoProvider provider, NaviGlobalSettings settings, IActionResultListener listener);

    void startNavigation(int naviType, boolean isFromMapTerminal);

    void unbindNaviView(IBaseNaviView naviView);

    String getSessionToken();

    void stopNavigation();

    void refreshTbtInfo();

    void setPath(NaviPath path);

    /**
     * Takes an Android Location, whereas updateLocation takes a NaviLocation; both need a
     * CoordinateType telling how the coordinates are given.
     */
    void setLocation(Location loc, CoordinateType type);

    void bindNaviView(IBaseNaviView naviView);

    /**
     * Returns an int like calculateRoute, while setPath returns nothing.
     */
    int setRouteData2(NaviRouteData path);

    void selectEngine(String key);

    void setTtsPlaying(boolean playing);

    @NonNull
    INavigateDebugger getDebugger();

    void addDebuggerListener(INavigateDebuggerListener listener);

    void removeDebuggerListener(INavigateDebuggerListener listener);

    @Deprecated
    void setRouteTimeout(long second);

    boolean isRouting();

    boolean isInitialized();

    /**
     * Works by index, like isParallelRoadAvailable; the listener type added through
     * addParallelRoadListener receives NaviParallelRoadStatus values.
     */
    void switchParallelRoad(int index);

    int reCalcRouteWithPrefer(int prefer);

    IFloatingNaviViewManager getFloatingViewManager();

    void setUseInnerVoice(boolean isUseInnerVoice, boolean isCallBackText);

    void addParallelRoadListener(IParallelRoadListener listener);

    void removeParallelRoadListener(IParallelRoadListener listener);

    boolean isParallelRoadAvailable(int index);

    void setUseInnerTts(boolean isUseInnerTTS);

    boolean isNaviStarted();

    void destroy();

    /**
     * Marked nullable, so callers must handle null.
     */
    @Nullable
    NaviPath getCurrentPath();

    /**
     * setExtra keys by one string and setOption by a section and a key; both take an untyped
     * Object value.
     */
    void setExtra(String key, Object extra);

    IDriverRouteManager getDriverRouteManager();

    ILocationManager getLocationManager();

    void updateLocation(NaviLocation location, CoordinateType type);

    boolean isRecalculating();

    int getLastErrorCode();

    int refreshRoute();

    void setCarInfo(CarInfo car);

    void setBikeInfo(BikeInfo bike);

    NaviGlobalSettings getGlobalSettings();

    /**
     * Route ids are Strings here and in getStartNaviRouteIds and selectRouteId.
     */
    boolean isRouteIdsMatch(List<String> routeIds);

    @Deprecated
    void setSimulateEnabled(boolean debug);

    LevelGuideModel getLevelGuideModel();

    int getPathStrategy();

    ContextManager getContextManager();

    void init(Context context, InfoProvider infoProvider, IActionResultListener listener);

    /**
     * The listener may be null; isSoDownloaded takes only a Context, without the mode.
     */
    void downloadSo(Context ctx, int mode, @Nullable IActionResultListener listener);

    @NonNull
    INavigateTester getNavigateTester();

    void uploadLocationLog(Context context);

    InfoProvider getInfoProvider();

    void setOption(String section, String key, Object value);

    boolean isSoDownloaded(Context context);

    int getRouteCount();

    boolean isTbtReady();

    /**
     * Paired by name with setBroadcastMode.
     */
    int getBroadcastMode();

    int getDataServerVersion();

    String getEngineId();

    NaviLocation getLocation();

    String getNaviEngineVersion();

    /**
     * The turn-by-turn engine wrapper of this navigator.
     */
    com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt getTbtManager();

    int getNaviServerVersion();

    String getNaviSessionId();

    int getNaviType();

    String[] getStartNaviRouteIds();

    boolean playNaviManual();

    void selectRouteId(String routeId);

    void setBroadcastMode(int mode);

    /**
     * True when the host has handed its InfoProvider in beforehand (setInfoProvider), so a
     * navigation page may initialise the navigator by itself.
     */
    boolean isAutoInitEnabled();

    /**
     * The route id the engine navigates (selectRouteId), or null before a route is selected.
     */
    String getSelectedRouteId();

    /**
     * The navigation page tells whether it is leaving for good; releaseOnPageDestroy reads it.
     */
    void setPageFinishing(boolean finishing);
}
