/*
 * Builds navigation start parameters from an Intent by trying sources in order: a JSON string
 * extra, then a deep-link URI whose query parameters give mode, strategy and endpoints, then a QA
 * parameter set read through ADBTestHelper, and finally a default driving setup. For a non-null
 * Intent, parseStartNaviParams therefore never returns null. Parsing also has side effects on the
 * Navigator singleton: riding results may push bike info, and the ADB path sets route mode,
 * debugger speed factor and bike info. parseApiStartNaviParams uses only the ADB source and the
 * default, while parseStartNaviParamsFromBundle reads only the JSON extra.
 */
package com.meituan.sankuai.mtnavisdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.StartNaviParams;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviDynDataHolder;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.EnvUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CheckNaviParamsHelper {

    /**
     * Returns null only for a null intent; each later stage runs only while params is still null,
     * so the first source that yields a usable result wins.
     */
    public static StartNaviParams parseStartNaviParams(Intent intent) {
        if (intent == null) {
            return null;
        }
        StartNaviParams params = null;

        String jsonStr = intent.getStringExtra("START_NAVI_PARAMS");
        // The raw extra is logged before parsing, so a string that later fails to parse still
        // appears in the statistics log.
        Statistic.ofString("KEY_START_NAVI_PARAMS", jsonStr).logEntry("NaviActivityParam");
        // A non-null result here skips the URI and ADB stages entirely, though the riding
        // bike-info step below still applies to it.
        params = StartNaviParams.formGsonString(jsonStr);
        if (params == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_TOOLS", "scheme uri : " + uri);
                }
                String scheme = uri.getScheme();
                String host = uri.getHost();
                // Only a URI with exactly this scheme and host is parsed; any other data URI
                // leaves params null and falls through to the ADB stage.
                if (TextUtils.equals(scheme, "inaviapp") && TextUtils.equals(host, "www.navi-app.example")) {
                    //来自地图应用
                    params = new StartNaviParams();
                    // URI launches use navi type 1, the same value the final default uses.
                    params.setNaviType(1);
                    String from = uri.getQueryParameter("from");
                    //默认使用地图应用方式
                    if (TextUtils.equals(from, "map_app")) {
                        params.setFrom("map_app");
                    } else if (TextUtils.equals(from, "demo")) {
                        params.setFrom("demo");
                    } else if (TextUtils.equals(from, "downgrade")) {
                        params.setFrom("downgrade");
                    } else {
                        // A missing or unrecognised from value is chosen by package kind, so the
                        // same URI yields demo in an SDK package build and map_app otherwise.
                        if (EnvUtils.isSdkPackage()) {
                            //SDK包默认为demo
                            params.setFrom("demo");
                        } else {
                            params.setFrom("map_app");
                        }
                    }

                    //Navi模式，ride or drive
                    String naviMode = uri.getQueryParameter("navi_mode");
                    // A navi_mode other than drive or ride leaves the engine mode at whatever
                    // StartNaviParams holds by default.
                    if (TextUtils.equals(naviMode, "drive")) {
                        params.setEngineMode(NaviRouteMode.Driving);
                    } else if (TextUtils.equals(naviMode, "ride")) {
                        params.setEngineMode(NaviRouteMode.Riding);
                    }

                    String startPointLatLng = uri.getQueryParameter("start_latlng");
                    String startPointId = uri.getQueryParameter("start_id");
                    String startPointIdEnc = uri.getQueryParameter("start_id_encrypt");
                    String endPointLatLng = uri.getQueryParameter("dest_latlng");
                    String endPointId = uri.getQueryParameter("dest_id");
                    String endPointIdEnc = uri.getQueryParameter("end_id_encrypt");
                    String strategy = uri.getQueryParameter("strategy");

                    if (NaviLog.isLogEnabled()) {
                        NaviLog.debugWithTag("NAVI_TOOLS", "param from : " + from);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param naviMode : " + naviMode);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param start_latlng : " + startPointLatLng);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param start_id : " + startPointId);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param start_id_encrypt : " + startPointIdEnc);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param dest_latlng : " + endPointLatLng);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param dest_id : " + endPointId);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param dest_id_encrypt : " + endPointIdEnc);
                        NaviLog.debugWithTag("NAVI_TOOLS", "param strategy : " + strategy);
                    }

                    //策略
                    if (!TextUtils.isEmpty(strategy)) {
                        int s = 0;
                        switch (strategy.toLowerCase(Locale.ROOT)) {
                            case "dis":
                                s = 1;
                                break;
                            case "time":
                                s = 2;
                                break;
                            case "blk":
                                s = 4;
                                break;
                            case "fee":
                                s = 8;
                                break;
                            case "pick":
                                s = 16;
                                break;
                            case "high":
                                s = 32;
                                break;
                            case "default":
                            default:
                                break;
                        }
                        params.setStrategy(s);
                    }
                    //起点
                    if (!TextUtils.isEmpty(startPointLatLng) && startPointLatLng.contains(",")) {
                        startPointLatLng = startPointLatLng.toLowerCase(Locale.ROOT);
                        String[] latlng = startPointLatLng.split(",");
                        double lat = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(latlng, 0), 0);
                        double lng = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(latlng, 1), 0);
                        NaviRouteNode startPoint = new NaviRouteNode(lat, lng);
                        // The id and encrypted id are attached as read, so each is null when its
                        // query parameter is absent.
                        startPoint.setPointId(startPointId);
                        startPoint.setEncryptedPointId(startPointIdEnc);
                        params.setStartPoint(startPoint);
                    }
                    //终点
                    if (!TextUtils.isEmpty(endPointLatLng) && endPointLatLng.contains(",")) {
                        endPointLatLng = endPointLatLng.toLowerCase(Locale.ROOT);
                        String[] latlng = endPointLatLng.split(",");
                        double lat = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(latlng, 0), 0);
                        double lng = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(latlng, 1), 0);
                        NaviRouteNode endPoint = new NaviRouteNode(lat, lng);
                        endPoint.setPointId(endPointId);
                        endPoint.setEncryptedPointId(endPointIdEnc);
                        params.setEndPoint(endPoint);
                    }
                    //校验参数有效性
                    if (params.getStartPoint() == null || params.getEndPoint() == null) {
                        params = null;
                    }
                }
            }
        }
        //传电动车车辆类型
        if (params != null && params.getEngineMode() == NaviRouteMode.Riding) {
            if(MtNaviDynDataHolder.startNaviParams != null&&MtNaviDynDataHolder.startNaviParams.bikeType>-1){
                BikeInfo bikeInfo = new BikeInfo();
                bikeInfo.setBikeType(MtNaviDynDataHolder.startNaviParams.bikeType);
                Navigator.getInstance().setBikeInfo(bikeInfo);
            }

        }
        if(params == null) {
            //如果无参数，试试从ADBTestHelper获取
            ADBTestHelper.QAParam param = ADBTestHelper.parseQaParamFromIntent(intent);
            if(param != null) {
                params = new StartNaviParams();
                params.setEngineMode(param.getRouteMode());
                params.setNaviType(param.getLocSource());
                params.setStartPoint(param.getStartNode());
                params.setWayPoints(param.getWays());
                params.setEndPoint(param.getEndNode());
                params.setStrategy(param.getStrategy());
                params.setStartLocationService(param.isServiceEnabled());
                params.setFrom(param.getSource());
                // Navigator's route mode is set to the same mode written into params, so the
                // engine state matches the returned object.
                Navigator.getInstance().setRouteMode(param.getRouteMode());
                // A non-negative QA speed is used directly as the debugger speed factor. A
                // negative one, such as -1, means take the factor the debugger holds for the route
                // mode, e.g. getSpeedFactorForMode(Riding) for a riding run.
                if(param.getSpeed() >= 0) {
                    Navigator.getInstance().getDebugger().setSpeedFactor(param.getSpeed());
                } else {
                    float speed = Navigator.getInstance().getDebugger().getSpeedFactorForMode(param.getRouteMode());
                    Navigator.getInstance().getDebugger().setSpeedFactor(speed);
                }
                // Riding QA runs always set bike info, using bike type 1 when QA supplied none.
                if(param.getRouteMode() == NaviRouteMode.Riding) {
                    if(param.getBikeInfo() != null) {
                        Navigator.getInstance().setBikeInfo(param.getBikeInfo());
                    } else {
                        BikeInfo bikeInfo = new BikeInfo();
                        bikeInfo.setBikeType(1);
                        Navigator.getInstance().setBikeInfo(bikeInfo);
                    }
                }
            }
        }
        // Reached when no source gave params: driving mode, navi type 1 and strategy 0.
        if(params == null) {
            //如果还是空，初始化一个默认参数
            params = new StartNaviParams();
            params.setEngineMode(NaviRouteMode.Driving);
            params.setNaviType(1);
            params.setStrategy(0);
        }
        return params;
    }

    /**
     * Reads only the QA source, converting the route mode and nodes to their API forms with toAPI,
     * and applies the same Navigator route mode, speed factor and bike info as the ADB branch
     * above. Returns null only for a null intent.
     */
    public static ApiClass.StartNaviParams parseApiStartNaviParams(Intent intent) {
        if (intent == null) {
            return null;
        }
        ApiClass.StartNaviParams params = null;

        //试试从ADBTestHelper获取
        ADBTestHelper.QAParam param = ADBTestHelper.parseQaParamFromIntent(intent);
        if(param != null) {
            params = new ApiClass.StartNaviParams();
            params.engineMode = param.getRouteMode().toAPI();
            params.naviType = param.getLocSource();

            // getStartNode() and getEndNode() are dereferenced directly, so the QA params must
            // carry both nodes on this path.
            params.startPoint = param.getStartNode().toAPI();
            ArrayList<ApiClass.NaviRouteNode> ways = new ArrayList<>();
            // A null QA way list becomes an empty list, so wayPoints is never null when QA params
            // are present.
            if (param.getWays() != null) {
                for (NaviRouteNode way : param.getWays()) {
                    ways.add(way.toAPI());
                }
            }
            params.wayPoints = ways;

            params.endPoint = param.getEndNode().toAPI();

            params.strategy = param.getStrategy();
            params.isStartLocationService = param.isServiceEnabled();
            params.from = param.getSource();
            Navigator.getInstance().setRouteMode(param.getRouteMode());
            if(param.getSpeed() >= 0) {
                Navigator.getInstance().getDebugger().setSpeedFactor(param.getSpeed());
            } else {
                float speed = Navigator.getInstance().getDebugger().getSpeedFactorForMode(param.getRouteMode());
                Navigator.getInstance().getDebugger().setSpeedFactor(speed);
            }
            if(param.getRouteMode() == NaviRouteMode.Riding) {
                if(param.getBikeInfo() != null) {
                    Navigator.getInstance().setBikeInfo(param.getBikeInfo());
                } else {
                    BikeInfo bikeInfo = new BikeInfo();
                    bikeInfo.setBikeType(1);
                    Navigator.getInstance().setBikeInfo(bikeInfo);
                }
            }
        }

        if(params == null) {
            //如果还是空，初始化一个默认参数
            params = new ApiClass.StartNaviParams();
            // engineMode is held as a string in the API class, so the default mode is written as
            // text rather than as the enum.
            params.engineMode = "Driving";
            params.naviType = 1;
            params.strategy = 0;
        }
        return params;
    }

    /**
     * Reads only the JSON extra and returns whatever formGsonString yields. Unlike the Intent
     * variant there is no URI, QA or default fallback and no Navigator side effect.
     */
    public static StartNaviParams parseStartNaviParamsFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        StartNaviParams params = null;
        String jsonStr = bundle.getString("START_NAVI_PARAMS");
        params = StartNaviParams.formGsonString(jsonStr);
        return params;
    }
}
