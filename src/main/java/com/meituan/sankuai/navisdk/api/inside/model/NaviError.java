/*
 * Represents a navigation error as an int code with an optional message, and both fields are
 * final, so an instance never changes after it is built. The codes are grouped by number range.
 * The 10000s cover failures before or during route planning and parsing, including the 10300 range
 * for timeouts and service refusals. The 11000s cover link errors and problems found after a plan
 * has succeeded.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 错误封装类
 */
@Keep
public class NaviError {

    /**
     * Source-retained marker for error-code values; it lists no allowed codes and does not survive
     * into class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviErrorDef {
    }

    //************************ 规划失败请求后处理  ***************************************************
    /**
     * 路线规划请求前出错
     */
    public static final int ERROR_ROUTE_PLAN = 10001;
    /**
     * Deprecated code 10000; any use of it triggers a deprecation warning at compile time.
     */
    @Deprecated
    public static final int ERROR_ROUTE_UNDEFINE = 10000;
    public static final int ERROR_ROUTE_START_END_DISTANCE_SHORT = 10003;
    public static final int ERROR_ROUTE_START_END_DISTANCE_TOO_LONG = 10004;

    //规划请求阶段
    public static final int ERROR_ROUTE_WAY_POINT_FAIL = 10006;
    public static final int ERROR_ROUTE_START_POINT_FAIL = 10005;
    public static final int ERROR_ROUTE_END_POINT_FAIL = 10007;
    public static final int ERROR_ROUTE_NETWORK = 10100;
    public static final int ERROR_ROUTE_PARAMETER = 10101;
    public static final int ERROR_ROUTE_START_POINT_NOT_CHINA = 10102;
    public static final int ERROR_ROUTE_END_POINT_NOT_CHINA = 10103;
    public static final int ERROR_ROUTE_WAY_POINT_NOT_CHINA = 10104;
    public final static int ERROR_ROUTE_ETA_TRAFFIC_ERROR = 10105;
    public final static int ERROR_ROUTE_SPAREPATH_NODATA  = 10106;
    // 服务/网络异常
    public static final int ERROR_ROUTE_DATA_FETCH_ERR = 10107;
    public final static int ERROR_ROUTE_WAY_POINT_EXCEED_NUM_LIMIT = 10110;
    public final static int ERROR_ROUTE_YAW_REJECT = 10111;

    /**
     * The parse-error code 10008 sits numerically among the planning codes, even though the other
     * parsing codes use the 10200 range.
     */
    public static final int ERROR_ROUTE_DATA_PARSER = 10008;

    // **********************************路线解析请求参数 ****************************************
    public static final int ERROR_ROUTE_ROUTE_ENGINE_NOT_INIT = 10200;
    //缓冲区解析失败
    public static final int ERROR_ROUTE_BUF_FORMAT_ERROR = 10201;
    public static final int ERROR_ROUTE_DATA_STRUCTURE_INVALID = 10206;

    public final static int ERROR_ROUTE_NETWORK_TIMEOUT = 10202;
    public final static int ERROR_ROUTE_MULTI_PATH_MAIN_ID_EMPTY = 10204;
    //高优先级任务打断低优先级任务
    public final static int ERROR_ROUTE_HIGHT_PRIORITY_TASK_ABORT_LOWER = 10205;
    //用户主动打断，比如取消请求
    public static final int ERROR_ROUTE_USER_ABORT = 10203;


    //************************ 规划成功请求后处理  ***************************************************
    public static final int ERROR_ROUTE_RESPONSE_DATA = 11102;

    public static final int ERROR_R_LINK_UNDEFINE = 11000;
    public static final int ERROR_R_LINK_PARAMETER = 11001;
    public static final int ERROR_R_LINK_NETWORK = 11002;

    //导航界面中业务错误
    public final static int ERROR_ROUTE_NAVI_PATH_IS_NULL = 11103;
    public final static int ERROR_ROUTE_NAVI_PATH_LIST_IS_NULL = 11104;


    /**
     * Timeout and service codes share the 10300 range: 10300 for timeout, 10310 for auth, 10320
     * for limit.
     */
    public final static int REQUEST_TIMEOUT_EXCEPTION = 10300;

    public final static int SERVICE_LIMIT_EXCEPTION = 10320;
    public final static int SERVICE_AUTH_EXCEPTION = 10310;

    @NonNull
    public final int errorCode;
    @Nullable
    public final String message;

    public NaviError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public NaviError(int errorCode) {
        this.errorCode = errorCode;
        this.message = null;
    }
}
