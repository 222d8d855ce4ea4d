// Stand-in for the web container's bridge error codes.
package com.sankuai.meituan.android.knb.bean;

public class KNBJsErrorInfo {
    public static final KNBJsErrorInfo Error_5_Container_Type_Not_Support = new KNBJsErrorInfo(5, "container type not supported");
    public static final KNBJsErrorInfo Error_7_Api_Not_Support = new KNBJsErrorInfo(7, "api not supported");
    public static final KNBJsErrorInfo Error_8_System_Api = new KNBJsErrorInfo(8, "system api error");
    public static final KNBJsErrorInfo Error_521_Params_Miss_or_Invalid = new KNBJsErrorInfo(521, "params missing or invalid");
    public static final KNBJsErrorInfo Error_543_No_Permission = new KNBJsErrorInfo(543, "no permission");

    private final int errorCode;

    private final String errorMsg;

    public KNBJsErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
