/*
 * Plain data holders carry navigation requests and results across this API; @Keep asks a code
 * shrinker to leave them and their names in place. StartNaviParams describes a trip as
 * NaviRouteNode start, end and waypoints, each wrapping a LatLng, together with route strategy,
 * navigation type and source. NaviRouteData pairs such a request with a NetworkResult, which holds
 * raw response text and a TraceInfo. NaviResultData reports a finished trip and NaviError a
 * failure code. All fields are public and mutable except those of NaviError, which are final and
 * set once by its constructors.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ApiClass {
    public static final String KEY_START_NAVI_PARAMS = "START_NAVI_PARAMS";

    /**
     * Request for one navigation run. Fields a caller leaves unset keep the defaults given here,
     * or null, 0 or false. The PLAN_STRATEGY values other than RECOMMEND are distinct powers of
     * two, so preferences combine with bitwise OR without clashing. For example,
     * PLAN_STRATEGY_TRAFFIC | PLAN_STRATEGY_NOHIGHWAY gives 4 | 8 = 12, and RECOMMEND, being 0,
     * adds no bit.
     */
    @Keep
    public static class StartNaviParams {
        public static final String NAVI_SOURCE_MAP = "map";
        public static final String NAVI_SOURCE_BIKE = "bike";
        public static final String NAVI_SOURCE_OTHER = "other";

        //规划路线的堵塞策略--推荐：结合路程与时间的当前最佳道路。
        public static final int PLAN_STRATEGY_RECOMMEND = 0;
        //规划路线的堵塞策略--距离最短：路程最短。
        public static final int PLAN_STRATEGY_DIST = 1;
        //规划路线的堵塞策略--时间最短：时间代价最低，消耗时间最少。
        public static final int PLAN_STRATEGY_TIME = 2;
        //规划路线的堵塞策略--躲避拥堵：优先躲避拥堵路段。
        public static final int PLAN_STRATEGY_TRAFFIC = 4;
        //规划路线的堵塞策略--不走高速：规避高速才路段。
        public static final int PLAN_STRATEGY_NOHIGHWAY = 8;
        //规划路线的堵塞策略--高速优化：提高高速路段推荐比例
        public static final int PLAN_STRATEGY_PICKUP = 16;
        //规划路线的堵塞策略--偏好高速/高架：优先高速/高架路段
        public static final int PLAN_STRATEGY_HIGHWAY = 32;

        //导航类型--供线上使用
        public static final int NAVI_TYPE_GPS = 1;
        //导航类型--供内部模拟导航测试使用
        public static final int NAVI_TYPE_SIMULATE = 2;

        /**
         * Values for bikeType, although the field itself starts at -1, which equals neither
         * constant.
         */
        public static final int BIKE_TYPE_BIKE = 0;
        public static final int BIKE_TYPE_ELE_BIKE = 1;

        /**
         * Text values for engineMode; because the field is a plain String, any other text can also
         * be stored in it without error.
         */
        public static final String ENGINE_MODE_DRIVING = "Driving";
        public static final String ENGINE_MODE_WAKING = "Walking";
        public static final String ENGINE_MODE_RIDING = "Riding";
        public static final String ENGINE_MODE_UNKNOWN = "Unknown";

        public String engineMode = ENGINE_MODE_DRIVING;

        /**
         * 导航启动时传入的起点
         */
        public NaviRouteNode startPoint;
        /**
         * 导航启动时传入的终点
         */
        public NaviRouteNode endPoint;

        /**
         * 导航启动途径点
         */
        public List<NaviRouteNode> wayPoints;


        /**
         * 导航类型
         * 1 && 0 线上gps 导航
         * 2 模拟导航
         */
        public int naviType = 1;


        /**
         * 打开的导航页面的来源，建议填写
         * map;//驾车
         * bike;//骑手 目前使用默认key
         */
        public String from;

        /**
         * 导航偏好
         * 默认推荐策略，0
         * 路程最短，1
         * 时间最短，2
         * 躲避拥堵，4
         * 不走高速，8
         * 高速优化，16
         * 高速/高架偏好，32
         * 可以组合使用
         */
        public int strategy = PLAN_STRATEGY_RECOMMEND;
        /**
         * 路线Id，用于路线对比场景
         */
        public String routeId;
        /**
         * 回终点是否需要预览
         */
        public boolean isSelectRouteToNavi = false;

        //是否需要开启定位服务
        public boolean isStartLocationService = true;

        //参数：bike、ele_bike，0是bike，其他ele_bike。判断电动自行车和传统自行车使用
        public int bikeType = -1;
        //参数：自行车进入的入口, bike, 给外层也透传下
        public String naviSource = NAVI_SOURCE_OTHER;
    }

    /**
     * 途径点信息
     */
    @Keep
    public static class NaviRouteNode {
        /**
         * Values for mFrom. Neither constructor sets mFrom, so a new node reports FROM_UNKNOWN (0)
         * until a caller assigns another source.
         */
        public static final int FROM_UNKNOWN = 0;
        //点为实时定位
        public static final int FROM_MY_POSITION = 1;
        //点为 POI
        public static final int FROM_POI = 2;
        //地图上选择的点
        public static final int FROM_MAP_SELECT_POINT = 3;
        public static final int FROM_SINGLE_POINT = 4;

        /********************
         * 以下为行程信息
         ********************/
        //终点和还要多少距离,单位是米，大于等于0
        public double distanceToEnd;

        public boolean isTrafficPoint;

        public double deviceBearing;

        //级联情况下的 locType、
        public int locType;

        //线上导航的途径点定位点来源
        public int mFrom;
        /**
         * Identity and motion data filled in by callers. The constructors set only mTbtLatLng and,
         * in the three-argument form, mPointName, so these stay null or 0 otherwise.
         */
        public String mPointId;
        public String mEncryptedPointId;
        public String mPointName;
        public double mSpeed;
        public double mAltitude;
        //定位有效性
        public int mTime;
        //角度
        public double mDirection;
        //水平精度评定heading盲区使用
        public double mAccuracy;

        /**
         * Both constructors create this, so it is non-null right after construction.
         */
        public LatLng mTbtLatLng;

        /**
         * Latitude comes before longitude. For example, new NaviRouteNode(39.9, 116.4, "A") gives
         * mTbtLatLng (39.9, 116.4) and mPointName "A".
         */
        public NaviRouteNode(double mlatitude, double mlongitude, String s) {
            mTbtLatLng = new LatLng(mlatitude, mlongitude);
            mPointName = s;
        }

        /**
         * Same as the named form but leaves mPointName null.
         */
        public NaviRouteNode(double mlatitude, double mlongitude) {
            mTbtLatLng = new LatLng(mlatitude, mlongitude);
        }
    }

    /**
     * No range check is made, so any double is stored as latitude or longitude.
     */
    @Keep
    public static class LatLng {
        public double latitude;
        public double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * 导航路线数据，导航数据缓存
     */
    @Keep
    public static class NaviRouteData {

        /**
         * 路线请求的参数
         */
        public StartNaviParams naviPathInfo;

        /**
         * 路由网络请求的响应结果
         */
        public NetworkResult naviNetworkResult;

        /**
         * Stores the given references directly, so later changes to the StartNaviParams or
         * NetworkResult objects show through this record.
         */
        public NaviRouteData(StartNaviParams startNaviParams, NetworkResult result) {
            naviPathInfo = startNaviParams;
            naviNetworkResult = result;
        }
    }

    /**
     * 路由网络请求参数与响应结果
     */
    @Keep
    public static class NetworkResult {
        /**
         * 路由网络请求的响应结果
         */
        public String data;

        /**
         * 路由网络请求日志
         */
        public TraceInfo traceInfo;

        public NetworkResult(String data, TraceInfo traceInfo) {
            this.data = data;
            this.traceInfo = traceInfo;
        }
    }

    /**
     * traceId is fixed by the constructor, while occasionInfo starts null and is filled later
     * through the setter or the public field.
     */
    @Keep
    public static class TraceInfo {
        public String traceId;
        public String occasionInfo;

        public TraceInfo(String traceId) {
            this.traceId = traceId;
        }

        public String getOccasionInfo() {
            return occasionInfo;
        }

        public void setOccasionInfo(String occasionInfo) {
            this.occasionInfo = occasionInfo;
        }
    }

    /**
     * 导航结果数据
     */
    @Keep
    public static class NaviResultData {
        /**
         * 第一个点
         */
        public NaviRouteNode start;
        /**
         * 终点
         */
        public NaviRouteNode end;
        /**
         * 距离
         */
        public int distance;
        /**
         * 耗时
         */
        public int duration;
        /**
         * 实际路线
         */
        public NaviRouteNode[] route;
        /**
         * 平均速度
         */
        public float avgSpeed;
        /**
         * 最大速度
         */
        public float maxSpeed;
    }

    /**
     * 导航错误信息
     */
    @Keep
    public static class NaviError {
        /**
         * 错误码
         */
        public final int errorCode;
        /**
         * 错误描述
         */
        public final String message;

        /**
         * Code-only form: message is null here, so readers must handle a missing description.
         */
        public NaviError(int errorCode) {
            this.errorCode = errorCode;
            this.message = null;
        }

        public NaviError(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }
    }

    /**
     * 空间不足情况
     */
    @Keep
    public static class NaviStorageUserInfo {
        public boolean isLowStorage;
        public boolean isLowFreqAndLowStorage;
    }

    /**
     * Single-method callback that hands back route data as a string.
     */
    @Keep
    public interface ISuccessCallback {

        /**
         * 回调接口
         *
         * @param routeParams 路由数据
         */
        void onSuccess(String routeParams);
    }
}
