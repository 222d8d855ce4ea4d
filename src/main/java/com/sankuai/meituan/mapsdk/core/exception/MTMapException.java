/*
 * A runtime exception that carries a message and an integer error code. The one-argument
 * constructor sets the code to ERROR_CODE_DEFAULT. The string constants are ready-made messages
 * for map init, network, JSON, layer and key failures.
 */
package com.sankuai.meituan.mapsdk.core.exception;

public class MTMapException extends RuntimeException {
    public static final String MAP_INIT_ERROR = "地图初始化异常";
    public static final String NETWORK_ERROR = "网路异常";
    public static final String JSON_PARSE_ERROR = "json解析异常";
    public static final String LAYER_CREATE_ERROR = "Map 图层创建失败";
    public static final int ERROR_CODE_DEFAULT = -1;
    public static final int ERROR_CODE_NETWORK = -2;
    public static final int ERROR_CODE_PARSE = -3;
    public static final String MAP_KEY_ERROR = "地图 key 设置异常";
    /**
     * Public and non-final, so callers can change it after construction; getErrorCode only reads
     * it.
     */
    public int errorCode;

    public MTMapException(String msg) {
        super(msg);
        errorCode = ERROR_CODE_DEFAULT;
    }

    public MTMapException(int code, String msg) {
        super(msg);
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
