/*
 * Turns a test URI on a launch Intent into a QAParam that describes a navigation run: start and
 * end nodes, waypoints, route mode, location source and a few options. The query parameter
 * adb_params is parsed by parseAdbParams as caret-separated key:value pairs. The qaparam parameter
 * is parsed by parseQaParam as an underscore-separated mode followed by coordinate pairs.
 * adb_params wins when both are present, and coordinates are always written longitude first.
 * parseAdbParams rejects the whole string on any malformed pair or points value, while
 * parseQaParam rejects strings with fewer than two points.
 */
package com.meituan.sankuai.mtnavisdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.EnvUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ADBTestHelper {

    /**
     * Query parameter name checked first by both getAdbParamString and parseQaParamFromIntent.
     */
    public static final String adbParamsKey = "adb_params";
    private static final String qaParamKey = "qaparam";

    /**
     * split takes a regular expression, in which a bare ^ is an anchor, so the caret is escaped to
     * split on the literal character.
     */
    private static final String WAY_SEPARATOR = "\\^";
    private static final String KEY_VALUE_SEPARATOR = ":";
    /**
     * Separates points in both formats; in the qaparam format it also separates the mode from the
     * points.
     */
    private static final String UNDERSCORE_SEPARATOR = "_";
    private static final String COMMA_SEPARATOR = ",";

    private static final String FROM_KEY = "from";
    private static final String POINTS_KEY = "points";
    private static final String WAYS_KEY = "ways";
    private static final String RANDOM_MODE = "random";
    private static final String EMULATOR_MODE = "emulator";
    private static final String REAL_MODE = "real";
    private static final String SERVICE_KEY = "service";
    private static final String STRATEGY_KEY = "strategy";
    private static final String MODE_KEY = "mode";
    private static final String DRIVING_MODE = "driving";
    private static final String RIDING_MODE = "riding";
    private static final String WALKING_MODE = "walking";
    private static final String SPEED_KEY = "speed";
    private static final String BIKE_TYPE_KEY = "bikeType";
    private static final String BIKE_TYPE = "bike";
    private static final String ELE_BIKE_TYPE = "eleBike";

    /**
     * True when either adb_params or qaparam carries a non-empty value. The value is not parsed,
     * so a malformed string still returns true.
     */
    public static boolean hasAdbParams(Intent intent) {
        String adbParamString = getAdbParamString(intent);
        return !TextUtils.isEmpty(adbParamString);
    }

    /**
     * Returns the raw string with the same precedence that parseQaParamFromIntent uses. It returns
     * null for a missing Intent, a missing data URI, or when both parameters are empty.
     */
    public static String getAdbParamString(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        String adbParamString = uri.getQueryParameter(adbParamsKey);
        if (!TextUtils.isEmpty(adbParamString)) {
            return adbParamString;
        }
        adbParamString = uri.getQueryParameter(qaParamKey);
        if (!TextUtils.isEmpty(adbParamString)) {
            return adbParamString;
        }
        return null;
    }

    /**
     * Parses strings such as points:116.30,39.90_116.40,40.00_real^mode:riding^bikeType:eleBike.
     * Pairs are applied left to right, so a repeated key overwrites the earlier one, and unknown
     * keys are skipped. The result can still lack start and end nodes when no points key is given.
     */
    private static QAParam parseAdbParams(String adbParamString) {
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_TOOLS", "qa_param str : " + adbParamString);
        }

        if (TextUtils.isEmpty(adbParamString)) {
            return null;
        }

        QAParam qaParam = new QAParam();
        // Location source starts at 2; only a points value whose third segment is real changes it
        // to 1.
        qaParam.setLocSource(2);

        String[] pairs = adbParamString.split(WAY_SEPARATOR);
        for (int i = 0; i < ListUtils.arrayLength(pairs); i++) {
            String pair = ListUtils.getArrayElement(pairs, i);
            // An empty pair, as produced by a leading or doubled caret, rejects the whole string.
            // A trailing caret is dropped by split and has no effect.
            if (TextUtils.isEmpty(pair)) {
                return null;
            }
            // Exactly one colon is required. Because split drops trailing empty strings, a pair
            // with nothing after the colon, such as speed:, yields one element and rejects the
            // whole string, as does any value that contains a colon.
            String[] keyValue = pair.split(KEY_VALUE_SEPARATOR);
            if (keyValue == null || keyValue.length != 2) {
                return null;
            }
            String key = keyValue[0];
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            switch (key) {
                // Waypoints are lng,lat groups joined by underscores; for example,
                // ways:116.32,39.92_116.35,39.95 gives two nodes in that order.
                case WAYS_KEY:
                    String waysStr = keyValue[1];
                    if (TextUtils.isEmpty(waysStr)) {
                        break;
                    }
                    String[] ways = waysStr.split(UNDERSCORE_SEPARATOR);
                    if (ways == null) {
                        break;
                    }

                    List<NaviRouteNode> wayNaviRouteNodes = new ArrayList<>();
                    for (String line : ways) {

                        // This break leaves the for loop, not the switch. With ways:1,2__3,4 the
                        // empty middle segment stops parsing and only the first node is kept.
                        if (TextUtils.isEmpty(line)) {
                            break;
                        }
                        String[] arr = line.split(COMMA_SEPARATOR);
                        // An unparsable coordinate falls back to the default 0 passed to the
                        // parser instead of rejecting the pair.
                        double longitude = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(arr, 0), 0);
                        double latitude = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(arr, 1), 0);
                        NaviRouteNode wayNaviRouteNode = new NaviRouteNode(latitude, longitude);
                        wayNaviRouteNodes.add(wayNaviRouteNode);
                    }
                    qaParam.setWays(wayNaviRouteNodes);
                    break;
                // Points need at least a start and an end segment. Unlike ways, any problem here
                // rejects the whole string.
                case POINTS_KEY:
                    String pointsStr = keyValue[1];
                    if (TextUtils.isEmpty(pointsStr)) {
                        return null;
                    }

                    String[] points = pointsStr.split(UNDERSCORE_SEPARATOR);
                    if (points == null || points.length < 2) {
                        return null;
                    }

                    String startPoint = points[0];
                    String endPoint = points[1];
                    if (TextUtils.isEmpty(startPoint) || TextUtils.isEmpty(endPoint)) {
                        return null;
                    }

                    // Each endpoint must be exactly lng,lat; a third comma-separated number
                    // rejects the string.
                    String[] startPoints = startPoint.split(COMMA_SEPARATOR);
                    if (startPoints == null || startPoints.length != 2) {
                        return null;
                    }
                    String[] endPoints = endPoint.split(COMMA_SEPARATOR);
                    if (endPoints == null || endPoints.length != 2) {
                        return null;
                    }

                    double startLng = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(startPoints, 0), 0);
                    double startLat = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(startPoints, 1), 0);
                    NaviRouteNode naviRouteNodeStart = new NaviRouteNode(startLat, startLng);
                    double endLng = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(endPoints, 0), 0);
                    double endLat = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(endPoints, 1), 0);
                    NaviRouteNode naviRouteNodeEnd = new NaviRouteNode(endLat, endLng);

                    boolean isRandom = false;
                    // An optional third segment selects the location source: real gives 1, random
                    // gives 2 and turns on randomizing, and emulator, an empty segment or anything
                    // else gives 2. Segments after the third are ignored.
                    if (points.length >= 3) {
                        if (TextUtils.isEmpty(points[2])) {
                            qaParam.setLocSource(2);
                        } else {
                            switch (points[2]) {
                                case RANDOM_MODE:
                                    qaParam.setLocSource(2);
                                    isRandom = true;
                                    break;
                                case EMULATOR_MODE:
                                    qaParam.setLocSource(2);
                                    break;
                                case REAL_MODE:
                                    qaParam.setLocSource(1);
                                    break;
                                default:
                                    qaParam.setLocSource(2);
                                    break;
                            }
                        }
                    }

                    // Random mode picks both nodes inside the box spanned by the given points
                    if (isRandom) {
                        Random random = new Random();
                        // Each coordinate is start + r × (end − start), with an independent r in
                        // [0,1). For start lat 39.90, end lat 40.00 and r = 0.25 this gives
                        // 39.925. The two nodes are drawn separately, so the randomized end can
                        // lie before the randomized start.
                        double randomStartLat = startLat + random.nextDouble() * (endLat - startLat);
                        double randomStartLng = startLng + random.nextDouble() * (endLng - startLng);
                        double randomEndLat = startLat + random.nextDouble() * (endLat - startLat);
                        double randomEndLng = startLng + random.nextDouble() * (endLng - startLng);

                        naviRouteNodeStart = new NaviRouteNode(randomStartLat, randomStartLng);
                        naviRouteNodeEnd = new NaviRouteNode(randomEndLat, randomEndLng);
                    }

                    qaParam.setStartNode(naviRouteNodeStart);
                    qaParam.setEndNode(naviRouteNodeEnd);
                    break;
                // A non-numeric strategy falls back to 0, the same as the field default.
                case STRATEGY_KEY:
                    String strategyStr = keyValue[1];
                    if (!TextUtils.isEmpty(strategyStr)) {
                        int strategy = TypeUtil.parseIntOrDefault(strategyStr, 0);
                        qaParam.setStrategy(strategy);
                    }
                    break;
                // Only the exact text true is acted on. Since serviceEnabled already starts as
                // true, any other value also leaves it true.
                case SERVICE_KEY:
                    String serviceStr = keyValue[1];
                    if (TextUtils.equals(serviceStr, "true")) {
                        qaParam.setServiceEnabled(true);
                    }
                    break;
                // Recognized sources are stored as given. Any other value picks demo inside the
                // SDK package and map_app otherwise.
                case FROM_KEY:
                    String fromStr = keyValue[1];
                    if (TextUtils.equals(fromStr, "map_app")) {
                        qaParam.setSource("map_app");
                    } else if (TextUtils.equals(fromStr, "demo")) {
                        qaParam.setSource("demo");
                    } else if (TextUtils.equals(fromStr, "downgrade")) {
                        qaParam.setSource("downgrade");
                    } else {
                        if (EnvUtils.isSdkPackage()) {
                            qaParam.setSource("demo");
                        } else {
                            qaParam.setSource("map_app");
                        }
                    }
                    break;
                case MODE_KEY:
                    String mode = keyValue[1];
                    if (TextUtils.equals(mode, DRIVING_MODE)) {
                        qaParam.setRouteMode(NaviRouteMode.Driving);
                    } else if (TextUtils.equals(mode, RIDING_MODE)) {
                        qaParam.setRouteMode(NaviRouteMode.Riding);
                    } else if (TextUtils.equals(mode, WALKING_MODE)) {
                        qaParam.setRouteMode(NaviRouteMode.Walking);
                    } else {
                        // 默认都采用驾车
                        qaParam.setRouteMode(NaviRouteMode.Driving);
                    }
                    break;
                // An unparsable speed becomes -1f, the same value QAParam starts with.
                case SPEED_KEY:
                    String speed = keyValue[1];
                    qaParam.setSpeed(TypeUtil.parseFloatOrDefault(speed, -1f));
                    break;
                // Applied only if the route mode is already riding, so mode:riding must come
                // before bikeType in the string; otherwise the pair is ignored.
                case BIKE_TYPE_KEY:
                    String bikeType = keyValue[1];
                    BikeInfo bikeInfo = new BikeInfo();
                    if (qaParam.getRouteMode() == NaviRouteMode.Riding) {
                        // bike maps to bike type 0 and eleBike to 1. Any other value still
                        // attaches a BikeInfo on which setBikeType was never called.
                        if (TextUtils.equals(bikeType, BIKE_TYPE)) {
                            bikeInfo.setBikeType(0);
                        } else if (TextUtils.equals(bikeType, ELE_BIKE_TYPE)) {
                            bikeInfo.setBikeType(1);
                        }
                        qaParam.setBikeInfo(bikeInfo);
                    }
                    break;
            }
        }

        // The node summary is logged only when both endpoints exist, because a string without a
        // points key leaves them null.
        if (NaviLog.isLogEnabled() && qaParam.getStartNode() != null && qaParam.getEndNode() != null) {
            NaviLog.debugWithTag("NAVI_TOOLS", "qa_param start : " + qaParam.getStartNode().toStringNode()
                    + " end : " + qaParam.getEndNode().toStringNode() + " ways : " + qaParam.getWays());
        }

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_TOOLS", "--------------------------");
        }

        return qaParam;
    }

    /**
     * Parses strings such as random_116.30,39.90_116.35,39.95_116.40,40.00, where the first
     * segment is a mode and every later non-empty segment is a lng,lat point. The argument must be
     * non-null; parseQaParamFromIntent ensures this by checking it is non-empty first.
     */
    private static QAParam parseQaParam(String adbParamString) {
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_TOOLS", "qa_param str : " + adbParamString);
        }

        String[] values = adbParamString.split(UNDERSCORE_SEPARATOR);
        List<String> valueList = new ArrayList<>();
        List<String> poiList = new ArrayList<>();
        for (int i = 0; i < ListUtils.arrayLength(values); i++) {
            String value = ListUtils.getArrayElement(values, i);
            valueList.add(value);
            // Empty segments after the mode are dropped, so doubled underscores do not create
            // zero-coordinate points. The mode itself stays at index 0 of valueList.
            if (i > 0 && !TextUtils.isEmpty(value)) {
                poiList.add(value);
            }
        }
        String mode = ListUtils.getListElement(valueList, 0);
        // At least two points are needed for a start and an end. The mode must be non-empty, but
        // only random changes behaviour.
        if (TextUtils.isEmpty(mode) || ListUtils.isListEmpty(poiList) || ListUtils.listSize(poiList) < 2) {
            return null;
        }

        List<NaviRouteNode> waypoints = new ArrayList<>();
        for (int i = 0; i < ListUtils.listSize(poiList); i++) {
            String poi = ListUtils.getListElement(poiList, i);
            String[] pois = poi.split(COMMA_SEPARATOR);
            double longitude = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(pois, 0), 0);
            double latitude = TypeUtil.parseDoubleOrDefault(ListUtils.getArrayElement(pois, 1), 0);
            NaviRouteNode naviRouteNode = new NaviRouteNode(latitude, longitude);
            waypoints.add(naviRouteNode);
        }

        // The first point is the start and the last is the end; with exactly two points there are
        // no waypoints.
        NaviRouteNode naviRouteNodeStart = ListUtils.getListElement(waypoints, 0);
        NaviRouteNode naviRouteNodeEnd = ListUtils.getLastElement(waypoints);

        boolean isRandom = TextUtils.equals(mode, RANDOM_MODE);
        double startLat = naviRouteNodeStart.getLat();
        double startLng = naviRouteNodeStart.getLng();
        double endLat = naviRouteNodeEnd.getLat();
        double endLng = naviRouteNodeEnd.getLng();
        if (isRandom) {
            Random random = new Random();
            double randomStartLat = startLat + random.nextDouble() * (endLat - startLat);
            double randomStartLng = startLng + random.nextDouble() * (endLng - startLng);
            double randomEndLat = startLat + random.nextDouble() * (endLat - startLat);
            double randomEndLng = startLng + random.nextDouble() * (endLng - startLng);

            naviRouteNodeStart = new NaviRouteNode(randomStartLat, randomStartLng);
            naviRouteNodeEnd = new NaviRouteNode(randomEndLat, randomEndLng);
        } else {
            // Non-random runs still build fresh nodes from the parsed coordinates instead of
            // reusing the list entries.
            naviRouteNodeStart = new NaviRouteNode(startLat, startLng);
            naviRouteNodeEnd = new NaviRouteNode(endLat, endLng);
        }

        // Everything between the first and the last point is a waypoint
        List<NaviRouteNode> midWays = new ArrayList<>(waypoints);
        // Removing index 0 first shortens the list, so the last index is recomputed afterwards.
        // With three points A, B, C this leaves [B]; with two points it leaves an empty list.
        ListUtils.removeAt(midWays, 0);
        ListUtils.removeAt(midWays, ListUtils.listSize(midWays) - 1);

        QAParam qaParam = new QAParam();
        qaParam.setStartNode(naviRouteNodeStart);
        qaParam.setEndNode(naviRouteNodeEnd);
        qaParam.setWays(midWays);
        // This format cannot choose a real location source, route mode, speed or bike type, so
        // those keep their QAParam defaults.
        qaParam.setLocSource(2);
        // Unlike parseAdbParams, the non-SDK fallback here is downgrade rather than map_app.
        if (EnvUtils.isSdkPackage()) {
            qaParam.setSource("demo");
        } else {
            qaParam.setSource("downgrade");
        }

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_TOOLS", "qa_param start : " + qaParam.getStartNode().toStringNode()
                    + " end : " + qaParam.getEndNode().toStringNode());
        }

        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_TOOLS", "--------------------------");
        }

        return qaParam;
    }

    /**
     * When adb_params is present but malformed, the resulting null is returned as is and qaparam
     * is not tried.
     */
    public static QAParam parseQaParamFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        String adbParamString = uri.getQueryParameter(adbParamsKey);
        if (!TextUtils.isEmpty(adbParamString)) {
            return parseAdbParams(adbParamString);
        }

        String qaParamString = uri.getQueryParameter(qaParamKey);
        if (!TextUtils.isEmpty(qaParamString)) {
            return parseQaParam(qaParamString);
        }

        return null;
    }

    /**
     * Mutable holder filled by the two parsers; any field a parser does not set keeps the default
     * declared below.
     */
    public static class QAParam {

        private NaviRouteNode endNode;
        private NaviRouteNode startNode;
        /**
         * Null unless adb_params has a ways key; parseQaParam always sets a list, possibly an
         * empty one.
         */
        private List<NaviRouteNode> ways;
        private BikeInfo bikeInfo;
        /**
         * Set to 2 for emulated or random runs, and to 1 only for the real mode of the points key.
         */
        private int locSource = 2;
        private int strategy = 0;
        /**
         * Starts as true, and neither parser ever sets it to false.
         */
        private boolean serviceEnabled = true;
        private NaviRouteMode routeMode = NaviRouteMode.Driving;
        /**
         * An unparsable speed key also produces -1f.
         */
        private float speed = -1f;
        /**
         * Left null by parseAdbParams unless a from key is given; parseQaParam always sets it.
         */
        private String source;

        public List<NaviRouteNode> getWays() {
            return ways;
        }

        public BikeInfo getBikeInfo() {
            return bikeInfo;
        }

        public NaviRouteNode getEndNode() {
            return endNode;
        }

        public NaviRouteMode getRouteMode() {
            return routeMode;
        }

        public String getSource() {
            return source;
        }

        public int getLocSource() {
            return locSource;
        }

        public float getSpeed() {
            return speed;
        }

        public NaviRouteNode getStartNode() {
            return startNode;
        }

        public int getStrategy() {
            return strategy;
        }

        public boolean isServiceEnabled() {
            return serviceEnabled;
        }

        public void setBikeInfo(BikeInfo bikeInfo) {
            this.bikeInfo = bikeInfo;
        }

        public void setEndNode(NaviRouteNode endNode) {
            this.endNode = endNode;
        }

        public void setRouteMode(NaviRouteMode routeMode) {
            this.routeMode = routeMode;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setLocSource(int locSource) {
            this.locSource = locSource;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setServiceEnabled(boolean serviceEnabled) {
            this.serviceEnabled = serviceEnabled;
        }

        public void setStartNode(NaviRouteNode startNode) {
            this.startNode = startNode;
        }

        public void setStrategy(int strategy) {
            this.strategy = strategy;
        }

        public void setWays(List<NaviRouteNode> ways) {
            this.ways = ways;
        }
    }
}
