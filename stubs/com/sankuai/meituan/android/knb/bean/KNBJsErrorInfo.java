// Stand-in for the web container's bridge error codes.
package com.sankuai.meituan.android.knb.bean;

public enum KNBJsErrorInfo {
    Error_5_Container_Type_Not_Support(5, "container type not supported"),
    Error_7_Api_Not_Support(7, "api not supported"),
    Error_8_System_Api(8, "system api error"),
    Error_521_Params_Miss_or_Invalid(521, "params missing or invalid"),
    Error_543_No_Permission(543, "no permission");

    private final int errorCode;

    private final String errorMsg;

    KNBJsErrorInfo(int errorCode, String errorMsg) {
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
