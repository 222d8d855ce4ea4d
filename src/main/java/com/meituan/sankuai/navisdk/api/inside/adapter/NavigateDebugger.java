/*
 * Debug facade of the navigation SDK that combines a 64-bit flag mask, mock-location controls and
 * a fan-out of debug events. Flags start from initFlags in the constructor and change through
 * setTimeOffset (sets bits) and setSimulationDelay (clears bits); hasReached and isRunning test
 * them. Debug events and polyline requests go to one NavigateDebuggerListenerCollection that
 * addListener and removeListener fill. Speed and pause controls act on NewMockLocationProvider,
 * whose speed fields are static and so shared by every instance. Boolean settings, the device UUID
 * and Logan log upload go through SettingStorage, DeviceInfoUtil and Logan.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.constant.NaviConstants;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.provider.NewMockLocationProvider;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SnackbarProxy;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.NaviTts;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.tts.TtsManager;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NavigateDebugger implements INavigateDebugger {
    /**
     * Single-bit masks for the flags field, where FLAG_BIT_n is 1L << n. Bits 28 and 30 have no
     * constant.
     */
    public static final long FLAG_BIT_0 = 1L;
    public static final long FLAG_BIT_1 = 2L;
    public static final long FLAG_BIT_2 = 4L;
    public static final long FLAG_BIT_3 = 8L;
    public static final long FLAG_BIT_4 = 16L;
    public static final long FLAG_BIT_5 = 32L;
    public static final long FLAG_BIT_6 = 64L;
    public static final long FLAG_BIT_7 = 128L;
    public static final long FLAG_BIT_8 = 256L;
    public static final long FLAG_BIT_9 = 512L;
    public static final long FLAG_BIT_10 = 1024L;
    public static final long FLAG_BIT_11 = 2048L;
    public static final long FLAG_BIT_12 = 4096L;
    public static final long FLAG_BIT_13 = 8192L;
    public static final long FLAG_BIT_14 = 16384L;
    public static final long FLAG_BIT_15 = 32768L;
    public static final long FLAG_BIT_16 = 65536L;
    public static final long FLAG_BIT_17 = 131072L;
    public static final long FLAG_BIT_18 = 262144L;
    public static final long FLAG_BIT_19 = 524288L;
    public static final long FLAG_BIT_20 = 1048576L;
    public static final long FLAG_BIT_21 = 2097152L;
    public static final long FLAG_BIT_22 = 4194304L;
    public static final long FLAG_BIT_23 = 8388608L;
    public static final long FLAG_BIT_24 = 16777216L;

    public static final long FLAG_BIT_25 = 33554432L;
    public static final long FLAG_BIT_26 = 67108864L;
    public static final long FLAG_BIT_27 = 134217728L;
    public static final long FLAG_BIT_29 = 536870912L;
    /**
     * 2147483648L is 1L << 31, one past Integer.MAX_VALUE, so it needs the long suffix. From bit
     * 32 on, the shift form is used; the 1L matters because an int 1 << 32 masks the shift
     * distance to 0 and yields 1.
     */
    public static final long FLAG_BIT_31 = 2147483648L;
    public static final long FLAG_BIT_32 = 1L << 32;
    public static final long FLAG_BIT_33 = 1L << 33;
    public static final long FLAG_BIT_34 = 1L << 34;
    private static final String LOG_TAG = "NavigateDebugger";
    private static final String DEBUG_ID = "378";
    public static long debugFlags = 0;
    @NonNull
    private final CallManager callManager;
    @NonNull
    private final INavigateDebuggerListener listener;
    /**
     * Holds the reference given to setLocationProviders and is null until that is called.
     */
    @NonNull
    private List<ILocationManager.LocationProviderType> locationProviderTypes;
    @NonNull
    private boolean locationFlag;
    /**
     * Bit mask read by hasReached; a flag counts as on only when all of its bits are set here.
     */
    private long flags = 0L;
    private boolean debug = false;
    private Map<String, String> settings;

    public NavigateDebugger(@NonNull final CallManager callManager) {
        this.callManager = callManager;
        // The listener field is always this collection, so the instanceof checks in addListener
        // and removeListener always pass.
        listener = new NavigateDebuggerListenerCollection();
        initFlags();
    }

    /**
     * Returns today's date shifted by dayOffset days as yyyy-MM-dd, in the default time zone.
     * Calendar.add carries across months, so on the first of a month an offset of -1 gives the
     * last day of the previous month.
     */
    private String formatDateOffset(int dayOffset) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        Date date_temp = cal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String formatdList = formatter.format(date_temp);
        return formatdList;
    }

    /**
     * 开启一些debug 宝宝们
     */
    private void initFlags() {
        // Outside the debug environment only bit 34 is set, giving flags == 1L << 34. Inside it,
        // bits 8 and 15 are added, so hasReached(FLAG_BIT_8 | FLAG_BIT_15) is true there.
        if (MtNaviConst.isNaviSDKDebugEnv()) {
            // bit8 and bit15
            setTimeOffset(NavigateDebugger.FLAG_BIT_8);
            setTimeOffset(NavigateDebugger.FLAG_BIT_15);
        }
        // bit34
        setTimeOffset(NavigateDebugger.FLAG_BIT_34);
    }

    /**
     * 上报指定日期的log
     */
    private void uploadLogs(List<String> dateList) {
        // The array is sized to the list, so toArray fills it rather than allocating another. The
        // UUID comes from the debugger held by Navigator, not necessarily from this instance.
        String[] dateTimeA = new String[dateList.size()];
        dateList.toArray(dateTimeA);
        LogUtils.logInfo(LOG_TAG, "⚠️updateLog() called with: dateList = [" + dateList.size() + "]");
        Logan.s(dateTimeA, Navigator.getInstance().getDebugger().getUUID(), NaviConstants.source);
    }

    @Override
    public float getSpeedFactorForMode(NaviRouteMode mode) {
        // An invalidSpeed of -1.0f means "not set". The exact float compare works because -1.0f is
        // exactly representable.
        float result = NewMockLocationProvider.invalidSpeed;
        if (result == -1.0f) {
            // A null mode throws NullPointerException here, but only when invalidSpeed is unset.
            switch (mode) {
                // Riding and Walking share the fallback speed; every other mode uses the initial
                // speed.
                case Riding:
                case Walking:
                    result = NewMockLocationProvider.fallbackSpeedKmh;
                    break;
                default:
                    result = NewMockLocationProvider.initialSpeedKmh;
                    break;
            }
        }
        return result;
    }

    /**
     * Speaks a fixed test sentence through TtsManager and returns silently when no TtsManager is
     * registered.
     */
    @Override
    public void clearDebugState() {
        TtsManager ttsManager = callManager.get(TtsManager.class);
        if (ttsManager == null) {
            return;
        }
        final NaviTts tts = new NaviTts();
        tts.text = "测试TTS测试TTS测试TTS";
        ttsManager.playText(tts);

    }

    /**
     * Always returns Boolean.FALSE; the isPaused call does not affect the result.
     */
    @Override
    public Boolean getDebugFlag() {
        if (callManager.get(ILocationManager.class) instanceof NewMockLocationProvider) {
            ((NewMockLocationProvider) callManager.get(ILocationManager.class)).isPaused();
        }
        return Boolean.FALSE;
    }

    /**
     * Uploads the logs of today and the two previous days. Offsets 0, -1 and -2 give three
     * yyyy-MM-dd strings, passed to Logan in that order.
     */
    @Override
    public void stopDebug() {
        List<String> dateList = new ArrayList<>();
        dateList.add(formatDateOffset(0));
        dateList.add(formatDateOffset(-1));
        dateList.add(formatDateOffset(-2));
        uploadLogs(dateList);
    }

    /**
     * Returns the position of the next route node, or null when ICommonData is not registered or
     * there is no next node.
     */
    @Override
    public LatLng getCurrentLatLng() {
        if (callManager.get(ICommonData.class) != null) {
            if (callManager.get(ICommonData.class).getNextRouteNode() != null) {
                return callManager.get(ICommonData.class).getNextRouteNode().getLatLng();
            }
        }
        return null;
    }

    @Override
    public void addListener(INavigateDebuggerListener listen) {
        if (listener instanceof NavigateDebuggerListenerCollection) {
            ((NavigateDebuggerListenerCollection) listener).addListener(listen);
        }
    }

    @Override
    public void removeListener(INavigateDebuggerListener listen) {
        if (listener instanceof NavigateDebuggerListenerCollection) {
            ((NavigateDebuggerListenerCollection) listener).removeListener(listen);
        }
    }

    /**
     * Writes the same debug field as setDebugEnabled, but does not notify listeners.
     */
    @Override
    public void setLogEnabled(boolean dev) {
        LogUtils.logInfo(LOG_TAG, "setDebug() called with: debug = [" + dev + "]");
        this.debug = dev;
    }

    @Override
    public void testJniCrash() {
        callManager.get(INaviTbt.class).testJniCrash();
    }

    /**
     * Pauses or resumes only a NewMockLocationProvider. With any other provider the call does
     * nothing, and isRecording then reports false.
     */
    @Override
    public void setRecording(boolean recording) {
        if (callManager.get(ILocationManager.class).getLocationProvider() instanceof NewMockLocationProvider) {
            ((NewMockLocationProvider) callManager.get(ILocationManager.class).getLocationProvider()).setPaused(recording);
        }
    }

    /**
     * True while the mock provider is paused (what setRecording sets); false for other providers.
     */
    @Override
    public boolean isRecording() {
        return callManager.get(ILocationManager.class).getLocationProvider() instanceof NewMockLocationProvider
                && ((NewMockLocationProvider) callManager.get(ILocationManager.class).getLocationProvider()).isPaused();
    }

    /**
     * Copies the device UUID to the clipboard and shows a confirmation on rootView. It returns
     * without effect when ICommonData or its application context is missing.
     */
    @Override
    public void attachView(View rootView) {
        ICommonData commonData = callManager.get(ICommonData.class);
        if (commonData == null) {
            return;
        }
        Context context = commonData.getApplicationContext();
        if (context == null) {
            return;
        }
        AppProxy.createClipboardManager(context, NaviConstants.bizToken).setText(getUUID());
        SnackbarProxy.builder(rootView, "UUID已复制", -1).show();
    }

    /**
     * Same lookup as getCurrentLatLng, but for the current route node.
     */
    @Override
    public LatLng getTargetLatLng() {
        if (callManager.get(ICommonData.class) != null) {
            if (callManager.get(ICommonData.class).getCurrentRouteNode() != null) {
                NaviPoint node = callManager.get(ICommonData.class).getCurrentRouteNode();
                return node == null ? null : node.getLatLng();
            }
        }
        return null;
    }

    /**
     * Stores the list reference as given, without copying, and getLocationProviders returns that
     * same reference.
     */
    @Override
    public void setLocationProviders(List<ILocationManager.LocationProviderType> types, boolean flag) {
        this.locationProviderTypes = types;
        this.locationFlag = flag;
    }

    /**
     * The speed is a static field of NewMockLocationProvider, so setSpeedFactor changes it for
     * every debugger and provider alike.
     */
    @Override
    public float getSpeedFactor() {
        return NewMockLocationProvider.speedKmh;
    }

    @Override
    public void setLocationProvider(ILocationManager.LocationProviderType type) {
        callManager.get(ILocationManager.class).selectProvider(type);
    }

    @Override
    public void setSimulationEnabled(boolean selected) {
        Navigator.getInstance().getCommonData().getNaviGlobalSettings().setNaviVectorCrossSwitch(selected);
    }

    @NonNull
    @Override
    public INavigateDebuggerListener getListener() {
        return listener;
    }

    /**
     * Returns the engine's navigation session id.
     */
    @Override
    public String getDebugPath() {
        return callManager.get(INaviTbt.class).getNaviSessionId();
    }

    @NonNull
    public CallManager getCallManager() {
        return callManager;
    }

    /**
     * Marks path as true in SettingStorage. After setDebugPath(x), isTagEnabled(x) returns true,
     * and setUuid(x) sets the same key back to false.
     */
    @Override
    public void setDebugPath(String path) {
        if (path == null) {
            return;
        }
        SettingStorage.setBooleanSetting(path, true);
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        this.debug = enabled;
        listener.onDebugToggle(enabled);
    }

    @Override
    public void logLocation(INavigateDebuggerListener.LocType locType, int type, LatLng latLng, boolean agree) {
        listener.onLocationDebug(locType, type, latLng, agree);
    }

    @Override
    public void logDebugMessage(String tag, String msg) {
        listener.onDebugLog(tag, msg);
    }

    @Override
    public boolean isTagEnabled(String tag) {
        // Null tags, and keys never written, report false.
        if (tag == null) {
            return false;
        }
        return SettingStorage.getBooleanSetting(tag, false);
    }

    @Override
    public Polyline buildPolyline(List<LatLng> pt) {
        return listener.buildDebugPolyline(pt);
    }

    @Override
    public void setUuid(String uuid) {
        if (uuid == null) {
            return;
        }
        SettingStorage.setBooleanSetting(uuid, false);
    }

    @Override
    public String getUUID() {
        return DeviceInfoUtil.getUuid(callManager.get(ICommonData.class).getApplicationContext());
    }

    /**
     * True only when bit 2 is set. initFlags never sets it, so this stays false until
     * setTimeOffset(FLAG_BIT_2) is called.
     */
    @Override
    public boolean isRunning() {
        return hasReached(FLAG_BIT_2);
    }

    @Override
    public List<ILocationManager.LocationProviderType> getLocationProviders() {
        return locationProviderTypes;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns the engine version string from INaviTbt.
     */
    @Override
    public String getLogFilePath() {
        return callManager.get(INaviTbt.class).getVersion();
    }

    /**
     * Clears the given bits: flags & flag picks those that are set and XOR removes them. For
     * example, flags 0b1010 with flag 0b0011 gives 0b1000, the same as flags &= ~flag.
     */
    @Override
    public void setSimulationDelay(long flag) {
        flags ^= flags & flag;
    }

    @Override
    public String getDebugInfo() {
        return "navi_debug";
    }

    @Override
    public void logPoints(NaviPoint[] pt, Object extra) {
        listener.onPointsDebug(pt, extra);
    }

    @Override
    public void setSpeedFactor(float factor) {
        NewMockLocationProvider.speedKmh = factor;
    }

    /**
     * Sets the given bits; bits already set stay set.
     */
    @Override
    public void setTimeOffset(long flag) {
        flags |= flag;
    }

    /**
     * Requires every bit of flag. With only bit 34 set, hasReached(FLAG_BIT_34 | FLAG_BIT_2) is
     * false, and hasReached(0) is always true.
     */
    @Override
    public boolean hasReached(long flag) {
        return (flags & flag) == flag;
    }
}
